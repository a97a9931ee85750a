/*
 * Drives the Apps tab through the real activity. Each test gets a fresh device state and a fresh
 * activity, then finds rows by their shown name and acts on them. It checks the intents that are
 * started, the files written to the save folder, the dialogs and toasts shown, and the toolbar
 * title. Steps that finish behind a progress dialog are followed by Device.await before anything
 * is checked.
 */
package com.mellatro.filesshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mellatro.filesshare.Tabs.AppsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {
    private MainActivity activity;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        activity = Device.start();
        // With page 0 current this is the Apps tab's grid.
        grid = (GridView) activity.findViewById(R.id.grid);
    }

    /**
     * Only the grid's laid-out children are searched, after Device.row idles the looper.
     */
    private View row(String label) {
        return Device.row(grid, label);
    }

    private String title() {
        return Device.title(activity);
    }

    /**
     * A saved copy is named by its package name plus ".apk".
     */
    private static File saved(String packageName) {
        return Device.saved(packageName + ".apk");
    }

    @Test
    public void rowShowsNameVersionAndSize() throws Exception {
        View chat = row("Chat");
        assertEquals("Version  2.5.1", Device.text(chat, R.id.Versionname));
        // The expected text is the raw byte count plus "B", which holds only while the chat APK is
        // under 1024 bytes. Larger sizes switch to KB, as sizeTextHasTheTenthOfTheUnit shows.
        assertEquals("Size : " + Device.apk("chat").length() + "B", Device.text(chat, R.id.txtsize));

        // an app whose manifest gives no version name
        Device.setUp();
        Device.install("clock", true, false);
        grid = (GridView) Device.start().findViewById(R.id.grid);
        // With no version name in the manifest, only the "Version  " prefix is left.
        assertEquals("Version  ", Device.text(row("Clock"), R.id.Versionname));
    }

    @Test
    public void popupStartsEachIntentForTheApp() {
        // Tapping the icon opens the same popup as tapping the row, which Device.pick does below.
        // Each pick takes the next started intent, so the checks stay in order.
        row("Notes").findViewById(R.id.imgicon).performClick();
        Device.choose(R.id.Luanch);
        assertEquals("com.example.notes", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        Intent uninstall = Device.pick(activity, row("Notes"), R.id.Uninstall);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        // The share items start a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent link = Device.pick(activity, row("Notes"), R.id.Share_Link).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.notes"));
        Intent apk = Device.pick(activity, row("Notes"), R.id.share_Apk).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file is the installed package's sourceDir, the build's notes APK.
        assertEquals(Collections.singletonList(Uri.fromFile(Device.apk("notes"))), apk.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("market://details?id=com.example.notes", Device.pick(activity, row("Notes"), R.id.market).getDataString());
        Intent details = Device.pick(activity, row("Notes"), R.id.Details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
    }

    @Test
    public void saveCopiesTheApkOnceAndNeedsStorage() throws Exception {
        row("Notes").performClick();
        Device.choose(R.id.Backup);
        Device.await();
        assertArrayEquals(Files.readAllBytes(Device.apk("notes").toPath()), Files.readAllBytes(saved("com.example.notes").toPath()));
        assertTrue(Device.shown().contains("Notes is successfully saved"));

        // The copy now exists, so a second save only shows a toast and starts no dialog.
        row("Notes").performClick();
        Device.choose(R.id.Backup);
        Device.await();
        assertEquals("File already exist on your Saved App(s)", ShadowToast.getTextOfLatestToast());

        // the saved copy was deleted outside the app while the Saved Apps list still holds its path
        assertTrue(saved("com.example.notes").delete());
        row("Notes").performClick();
        Device.choose(R.id.Backup);
        Device.await();
        // Saving works again, so whether the copy already exists has to be decided from the disk,
        // not from the Saved Apps list.
        assertTrue(saved("com.example.notes").exists());
        assertTrue(Device.shown().contains("Notes is successfully saved"));

        // With storage removed the save is refused at once, with no progress dialog, so there is
        // nothing to await.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row("Chat").performClick();
        Device.choose(R.id.Backup);
        assertTrue(Device.shown().contains("Can't save"));
        assertTrue(!saved("com.example.chat").exists());
    }

    @Test
    public void selectionTogglesAndTheIconClearsIt() {
        // A long click starts selection and swaps the menu icon for a back arrow. Plain clicks
        // then toggle rows, and the title uses "App" for one and "Apps" for more.
        row("Notes").performLongClick();
        assertEquals("1 App Selected", title());
        ImageView icon = (ImageView) activity.findViewById(R.id.imgmenu);
        assertEquals(R.drawable.abc_ic_ab_back_mtrl_am_alpha, shadowOf(icon.getDrawable()).getCreatedFromResId());
        row("Chat").performClick();
        assertEquals("2 Apps Selected", title());
        row("Chat").performClick();
        assertEquals("1 App Selected", title());
        activity.findViewById(R.id.imgmenu).performClick();
        assertEquals("App Share", title());
        // In this state the Uninstall_apps menu item selects every row: App Share, Notes and Chat,
        // three in all.
        shadowOf(activity).clickMenuItem(R.id.Uninstall_apps);
        assertEquals("3 Apps Selected", title());
    }

    @Test
    public void bulkShareSendsLinksOrApkFiles() {
        row("Notes").performLongClick();
        row("Chat").performClick();
        // Type 0 sends one text holding a store link for each selected package.
        String links = Device.share(activity, 0).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(links.contains("details?id=com.example.notes") && links.contains("details?id=com.example.chat"));

        // Sharing ended the previous selection, so the rows are picked again.
        row("Notes").performLongClick();
        row("Chat").performClick();
        Intent files = Device.share(activity, 1);
        // Type 1 sends the selected APK files in the order they were selected.
        assertEquals(Arrays.asList(Uri.fromFile(Device.apk("notes")), Uri.fromFile(Device.apk("chat"))), files.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The file share also cleared the selection, so no chooser opens and a toast asks for a
        // selection.
        assertNull(Device.share(activity, 1));
        assertEquals("You must at least select one application in order to send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulkSaveCopiesEverySelectedApk() throws Exception {
        row("Notes").performLongClick();
        row("Chat").performClick();
        shadowOf(activity).clickMenuItem(R.id.Save_Apps);
        Device.await();
        assertTrue(saved("com.example.notes").exists() && saved("com.example.chat").exists());
        assertTrue(Device.shown().contains("2 Apps are successfully saved"));
        // Dismisses the result dialog so the next steps start from the grid.
        Device.ok();

        // Chat was updated after the list was read, so the APK path that the list holds is gone
        for (PackageInfo info : AppsTab.finalList) {
            if (info.packageName.equals("com.example.chat")) {
                info.applicationInfo.sourceDir = Device.saved("gone/chat.apk").getPath();
            }
        }
        // Removing the earlier copy makes sure the failure is not hidden by the "already exists"
        // path.
        assertTrue(saved("com.example.chat").delete());
        row("Notes").performLongClick();
        row("Chat").performClick();
        shadowOf(activity).clickMenuItem(R.id.Save_Apps);
        Device.await();
        assertTrue(!saved("com.example.chat").exists());
        assertTrue(Device.shown().contains("Can't Save"));
    }

    @Test
    public void searchFiltersByNameAndCancelRestores() throws Exception {
        // An empty query leaves all three rows.
        shadowOf(activity).clickMenuItem(R.id.Search22);
        Device.enter("");
        assertEquals(3, Device.labels(grid).size());
        shadowOf(activity).clickMenuItem(R.id.Search22);
        // Matching ignores case: "CHA" finds "Chat". The filtering ends behind a progress dialog,
        // hence await.
        Device.enter("CHA");
        Device.await();
        assertEquals(Collections.singletonList("Chat"), Device.labels(grid));
        row("Chat");
        // The grid lays out the one matching row and nothing else.
        assertEquals(1, grid.getChildCount());

        // no match, then the tab's view is built again while the System Apps grid is still there
        shadowOf(activity).clickMenuItem(R.id.Search22);
        Device.enter("zzz");
        Device.await();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);
        Device.idle();
        // Moving to page 1 rebuilds page 0's view as a neighbour while page 2 still exists. await
        // lets the Saved Apps tab finish its own load.
        pager.setCurrentItem(1, false);
        Device.await();
        pager.setCurrentItem(0, false);
        Device.idle();
        grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(0, Device.labels(grid).size());
        shadowOf(activity).clickMenuItem(R.id.Cancel_Search);
        // Cancelling brings back the full list in its original order.
        assertEquals(Arrays.asList("App Share", "Notes", "Chat"), Device.labels(grid));
    }

    @Test
    public void menuIconOpensTheDrawer() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        final int[] state = {DrawerLayout.STATE_IDLE};
        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        activity.findViewById(R.id.imgmenu).performClick();
        // Outside selection mode the icon opens the drawer, which reports STATE_SETTLING while it
        // slides.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
    }

    @Test
    public void sizeTextHasTheTenthOfTheUnit() {
        AppsTab tab = new AppsTab();
        // The tenth is cut, not rounded: 1126400 / 1048576 = 1.07 gives "1.0MB", and 1500 / 1024 =
        // 1.46 gives "1.4KB". An exact 2097152 prints "2MB" with no tenth, and under 1024 bytes
        // the count is printed as is.
        assertEquals("1.0MB", tab.filesizefrombytes(1126400));
        assertEquals("1.5MB", tab.filesizefrombytes(1572864));
        assertEquals("2MB", tab.filesizefrombytes(2097152));
        assertEquals("1.0KB", tab.filesizefrombytes(1034));
        assertEquals("1.4KB", tab.filesizefrombytes(1500));
        assertEquals("500B", tab.filesizefrombytes(500));
    }

    @Test
    public void backupCopiesAFileAndAFolderTree() throws Exception {
        File source = Files.createTempDirectory("source").toFile();
        new File(source, "inner").mkdir();
        Files.write(new File(source, "inner/b.txt").toPath(), "bee".getBytes());
        Files.write(new File(source, "a.txt").toPath(), "ay".getBytes());
        File target = new File(Files.createTempDirectory("target").toFile(), "copy");
        // The target folder does not exist yet; Backupfile creates it, copies the nested tree into
        // it and returns true.
        assertTrue(new AppsTab().Backupfile(source, target));
        assertEquals("bee", new String(Files.readAllBytes(new File(target, "inner/b.txt").toPath())));
        assertEquals("ay", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));
    }
}
