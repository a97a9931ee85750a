/*
 * Robolectric tests for the third page of MainActivity's pager, which should list system apps that
 * have no launch intent. Each test calls open(), which installs an extra "game" package, starts
 * the activity, switches pages and returns the grid; open() also fills the shared activity and
 * pager fields. The tests then check the row labels and texts, the app-info intent from a row's
 * popup, and search filtering.
 */
package com.mellatro.filesshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UnlaunchableTabTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of the install and start calls in open().
        Device.setUp();
    }

    /** Starts the app with Game installed too, without a launch intent, and turns to the System Apps tab. */
    private GridView open(boolean gameIsSystem) {
        // With false, only "Sync Service" is listed; with true, "Game" is listed after it.
        Device.install("game", false, gameIsSystem);
        activity = Device.start();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        // Index 2 is the third page; false switches without animation, and the grid is read only
        // after Device.idle().
        pager.setCurrentItem(2, false);
        Device.idle();
        return (GridView) activity.findViewById(R.id.grid);
    }

    @Test
    public void listsOnlySystemAppsWithoutLaunchIntent() {
        GridView grid = open(false);
        assertEquals(Collections.singletonList("Sync Service"), Device.labels(grid));
        View row = Device.row(grid, "Sync Service");
        // The expected text has two spaces between "Version" and the version name.
        assertEquals("Version  3.0", Device.text(row, R.id.Versionname));
        // Size is the apk file's length in bytes followed by "B".
        assertEquals("Size : " + Device.apk("sync").length() + "B", Device.text(row, R.id.txtsize));
        pager.setCurrentItem(0, false);
        Device.idle();
        // The grid is looked up again after the switch to page 0.
        assertEquals(Arrays.asList("App Share", "Notes", "Chat"), Device.labels((GridView) activity.findViewById(R.id.grid)));
    }

    @Test
    public void popupOpensAppInfo() {
        GridView grid = open(true);
        Intent details = Device.pick(activity, Device.row(grid, "Sync Service"), R.id.Details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data URI is "package:" followed by the package name.
        assertEquals("package:com.example.sync", details.getDataString());
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() {
        GridView grid = open(true);
        shadowOf(activity).clickMenuItem(R.id.Search22);
        // An empty query keeps every row; "SYN" then matches "Sync Service" regardless of case.
        Device.enter("");
        assertEquals(Arrays.asList("Sync Service", "Game"), Device.labels(grid));
        shadowOf(activity).clickMenuItem(R.id.Search22);
        Device.enter("SYN");
        assertEquals(Collections.singletonList("Sync Service"), Device.labels(grid));
        shadowOf(activity).clickMenuItem(R.id.Cancel_Search);
        assertEquals(Arrays.asList("Sync Service", "Game"), Device.labels(grid));
    }
}
