package com.mellatro.filesshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatro.filesshare.Tabs.AppsTab;
import com.mellatro.filesshare.Tabs.saved_apps;
import com.mellatro.filesshare.Tabs.unlaunchabletab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The device state that the tests and the start set up: storage, installed packages with real APK files. */
public final class Device {
    /** An APK that the build made with aapt from src/test/apk/NAME/AndroidManifest.xml. */
    public static File apk(String name) {
        return new File(System.getProperty("apk.dir"), name + ".apk");
    }

    /** Installs the package of an APK file; a launchable one gets a launcher activity. */
    public static void install(String name, boolean launchable, boolean system) {
        PackageManager pm = pm();
        String path = apk(name).getPath();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        info.applicationInfo.sourceDir = path;
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(info.packageName, icon(name));
        if (launchable) {
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, filter);
        }
    }

    /** The host's icon for a package: a square in a colour of its own. */
    private static Drawable icon(String name) {
        return new ColorDrawable(Color.HSVToColor(new float[] {Math.abs(name.hashCode()) % 360, 0.6f, 0.9f}));
    }

    /** Mounted storage, the launchable Notes and Chat, and the system package Sync Service with no launch intent. */
    public static void setUp() throws Exception {
        // The tabs keep their lists and modes in static fields, which outlive one test.
        for (Class<?> type : new Class<?>[] {Methods.class, AppsTab.class, saved_apps.class, unlaunchabletab.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && List.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((List<?>) field.get(null)).clear();
                }
            }
        }
        Methods.InSearchMode = false;
        Methods.InSearchModeSaved = false;
        Methods.isSavedEmpty = false;
        unlaunchabletab.SearchMode = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(pm()).setApplicationIcon("com.mellatro.filesshare", icon("app"));
        install("notes", true, false);
        install("chat", true, false);
        install("sync", false, true);
        // an app that takes files sent to it, so that the share choosers have a target
        ComponentName send = new ComponentName("com.example.mail", "com.example.mail.Send");
        shadowOf(pm()).addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        shadowOf(pm()).addIntentFilterForActivity(send, filter);
    }

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** MainActivity as the launcher starts it, with its pending work done. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** The row of a grid that shows this name. */
    public static View row(GridView grid, String label) {
        idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(text(grid.getChildAt(i), R.id.appName))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The title that the toolbar shows. */
    public static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.txtappname);
    }

    /** The file in the save folder that holds a saved APK. */
    public static File saved(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), "App(apk) Share/Saved Apps/" + fileName);
    }

    /** The names that a grid's rows show. */
    public static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            labels.add(text(row, R.id.appName));
        }
        return labels;
    }

    /** Taps a row, picks an item of the popup that opens and returns the intent that this started, if any. */
    public static Intent pick(Activity activity, View row, int itemId) {
        row.performClick();
        choose(itemId);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks a share type (0 links, 1 APK files) for the selection; returns what the chooser shares, if it opened. */
    public static Intent share(Activity activity, int type) {
        shadowOf(activity).clickMenuItem(R.id.Share_apps);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Picks an item of the popup menu that shows. */
    public static void choose(int itemId) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + itemId + " in the popup");
    }

    /** Lets the work behind the progress dialog that shows finish, then the dialogs that follow it show. */
    public static void await() throws InterruptedException {
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    /** The texts that the dialog that shows holds. */
    public static String shown() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String texts(View view) {
        String texts = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** Types into the text field of the dialog that shows and presses its OK button. */
    public static void enter(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
        ok();
    }

    /** Presses the positive button of the dialog that shows. */
    public static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
