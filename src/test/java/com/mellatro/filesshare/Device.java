package com.mellatro.filesshare;

import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mellatro.filesshare.Tabs.AppsTab;
import com.mellatro.filesshare.Tabs.saved_apps;
import com.mellatro.filesshare.Tabs.unlaunchabletab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/** The device state that the tests and the start set up: storage, installed packages with real APK files. */
public final class Device {
    /** An APK that the build made with aapt from src/test/apk/NAME.xml. */
    public static File apk(String name) {
        return new File(System.getProperty("apk.dir"), name + ".apk");
    }

    /** Installs the package of an APK file; a launchable one gets a launcher activity. */
    public static PackageInfo install(String name, boolean launchable, boolean system) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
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
        return info;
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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.mellatro.filesshare", icon("app"));
        install("notes", true, false);
        install("chat", true, false);
        install("sync", false, true);
    }

    /** MainActivity as the launcher starts it, with its pending work done. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    /** The names that a grid's rows show. */
    public static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) row.findViewById(R.id.appName)).getText().toString());
        }
        return labels;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
