/*
 * Runs the app once for a person to look at rather than to assert. main runs the single test
 * through JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise. The
 * test prepares the device and the save folder before the activity starts, so every tab's first
 * load sees them. It then shows each page in turn and prints every row's texts. Last, it returns
 * to the first page and renders the whole window into a PNG file.
 */
package com.mellatro.filesshare;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start: `mvn -q test-compile exec:java` runs MainActivity under Robolectric on the device state of Device
 * (plus Game, an APK in the save folder that is not installed), prints what the toolbar and each tab show and
 * saves a picture of the screen. Surefire's name patterns skip this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        // A failing assertion or exception shows up only as this printed trace and the exit code.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Device.setUp();
        // The same folder Device.saved uses, so the Saved Apps tab finds Game there.
        File folder = new File(Environment.getExternalStorageDirectory(), "App(apk) Share/Saved Apps");
        folder.mkdirs();
        // Files.copy without options throws if the target file already exists.
        Files.copy(Device.apk("game").toPath(), new File(folder, "com.example.game.apk").toPath());
        MainActivity activity = Device.start();
        System.out.println("Toolbar: " + text(activity.findViewById(R.id.txtappname)));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Pages 0 and 2 both use R.id.grid. MainActivity sets no offscreen limit, so the pager
        // keeps only the current page's neighbours, and page 0's view is gone while page 2 shows.
        // The lookup therefore finds the System Apps grid.
        int[] grids = {R.id.grid, R.id.gridsavedapps, R.id.grid};
        for (int page = 0; page < grids.length; page++) {
            pager.setCurrentItem(page, false);
            // Lets the fragment transactions and view creation that the page change queued run
            // before the grid is read.
            Device.idle();
            System.out.println("Tab " + pager.getAdapter().getPageTitle(page) + ":");
            GridView grid = (GridView) activity.findViewById(grids[page]);
            ListAdapter rows = grid.getAdapter();
            // getView with a null convert view builds a fresh row for every adapter entry,
            // including ones not laid out on screen.
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, grid);
                System.out.println("  " + text(row.findViewById(R.id.appName)) + " | " + text(row.findViewById(R.id.Versionname))
                        + " | " + text(row.findViewById(R.id.txtsize)) + " " + text(row.findViewById(R.id.txtinstall)));
            }
        }
        pager.setCurrentItem(0, false);
        Device.idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path comes from the screen.png system property.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + System.getProperty("screen.png"));
    }

    private static String text(View view) {
        // A row layout without one of the ids prints an empty field instead of failing.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
