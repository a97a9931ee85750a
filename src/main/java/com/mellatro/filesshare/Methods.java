package com.mellatro.filesshare;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the tabs.
 */
public class Methods {
    /** The Apps tab shows search results. */
    public static boolean InSearchMode = false;
    /** The Saved Apps tab shows search results. */
    public static boolean InSearchModeSaved = false;
    /** Set when an APK was saved, so the Saved Apps tab reloads its grid once. */
    public static boolean isSavedEmpty = false;
    /** The tab that last updated the toolbar. */
    public static int TabCount = 0;
    /** System packages without a launch intent, filled by the Apps tab. */
    public static List<PackageInfo> UnlaunchableApps = new ArrayList<PackageInfo>();
}
