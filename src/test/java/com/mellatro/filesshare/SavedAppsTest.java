/*
 * Drives the Saved Apps tab over a save folder prepared before the activity starts. Each test
 * starts on page 1 and finds rows by name. It checks the row texts, the popup actions for
 * installed and not installed apps, deletion after confirmation, selection, bulk sharing and
 * search. Labels are compared sorted or as sets, so the order of the folder listing does not
 * matter.
 */
package com.mellatro.filesshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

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
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedAppsTest {
    private MainActivity activity;
    private ViewPager pager;
    /**
     * These only build paths, so creating them before Device.setUp is fine.
     */
    private final File game = Device.saved("com.example.game.apk");
    private final File notes = Device.saved("com.example.notes.apk");

    /** The save folder holds Game (not installed), Notes (installed) and a file that is no APK. */
    @Before
    public void setUp() throws Exception {
        Device.setUp();
        game.getParentFile().mkdirs();
        Files.copy(Device.apk("game").toPath(), game.toPath());
        Files.copy(Device.apk("notes").toPath(), notes.toPath());
        // A file that is no APK, which the grid must leave out.
        Files.write(Device.saved("readme.txt").toPath(), "no apk".getBytes());
        activity = Device.start();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        // Page 1 is created and loads its files only once the pager moves to it and the looper
        // runs.
        pager.setCurrentItem(1, false);
        Device.idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridsavedapps);
    }

    private View row(String label) {
        return Device.row(grid(), label);
    }

    private List<String> labels() {
        List<String> labels = Device.labels(grid());
        Collections.sort(labels);
        return labels;
    }

    @Test
    public void listsTheApkFilesWithInstalledOrNot() {
        assertEquals(Arrays.asList("Game", "Notes"), labels());
        View row = row("Game");
        assertEquals("Version  1.2", Device.text(row, R.id.Versionname));
        // This tab writes "size" in lower case, unlike the Apps tab's "Size".
        assertEquals("size : " + game.length() + "B", Device.text(row, R.id.txtsize));
        assertEquals("Not Installed", Device.text(row, R.id.txtinstall));
        assertEquals("Installed", Device.text(row("Notes"), R.id.txtinstall));
    }

    @Test
    public void anApkSavedFromTheAppsTabShowsUpHere() throws Exception {
        pager.setCurrentItem(0, false);
        // Saving from the Apps tab is expected to make this tab load its files again when it shows
        // next.
        Device.row((GridView) activity.findViewById(R.id.grid), "Chat").performClick();
        Device.choose(R.id.Backup);
        Device.await();
        Device.ok();
        pager.setCurrentItem(1, false);
        Device.idle();
        assertEquals(Arrays.asList("Chat", "Game", "Notes"), labels());
    }

    @Test
    public void popupForAnAppThatIsNotInstalled() {
        row("Game").findViewById(R.id.imgicon).performClick();
        Device.choose(R.id.market);
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent install = Device.pick(activity, row("Game"), R.id.Install);
        // Install hands the saved file itself to the installer, with the APK MIME type.
        assertEquals(game.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Intent link = Device.pick(activity, row("Game"), R.id.Share_Link).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.game"));
        Intent apk = Device.pick(activity, row("Game"), R.id.share_Apk).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Collections.singletonList(Uri.fromFile(game)), apk.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        Device.pick(activity, row("Game"), R.id.Delete);
        // Delete only asks first; the file stays until the positive button is pressed.
        assertTrue(game.exists());
        Device.ok();
        assertFalse(game.exists());
        assertTrue(Device.shown().contains("App is successfully deleted"));
        assertEquals(Collections.singletonList("Notes"), labels());
    }

    @Test
    public void popupForAnInstalledApp() {
        assertEquals("com.example.notes", Device.pick(activity, row("Notes"), R.id.Luanch).getComponent().getPackageName());
        assertEquals("package:com.example.notes", Device.pick(activity, row("Notes"), R.id.Uninstall).getDataString());
        Intent details = Device.pick(activity, row("Notes"), R.id.Details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
    }

    @Test
    public void popupNeedsStorage() {
        // Without storage, tapping a row shows a dialog instead of the popup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row("Game").performClick();
        assertTrue(Device.shown().contains("Can't Perform this Function"));
    }

    @Test
    public void selectAllThenDeleteAfterTheConfirmation() throws Exception {
        row("Game").performLongClick();
        assertEquals("1 App Selected", Device.title(activity));
        // Uninstall_apps2 selects both rows; Uninstall_apps then deletes the selection after its
        // confirmation.
        shadowOf(activity).clickMenuItem(R.id.Uninstall_apps2);
        assertEquals("2 Apps Selected", Device.title(activity));
        shadowOf(activity).clickMenuItem(R.id.Uninstall_apps);
        assertTrue(game.exists() && notes.exists());
        Device.ok();
        Device.await();
        assertFalse(game.exists() || notes.exists());
        assertTrue(Device.shown().contains("2 Saved Apps are successfully Deleted"));
        assertEquals(Collections.emptyList(), labels());
        Device.ok();

        // with no save folder at all, as before the first save
        assertTrue(Device.saved("readme.txt").delete() && game.getParentFile().delete());
        // With the folder gone there is nothing to select, so selection mode does not start.
        shadowOf(activity).clickMenuItem(R.id.Uninstall_apps2);
        assertEquals("App Share", Device.title(activity));
    }

    @Test
    public void bulkShareSendsLinksOrApkFiles() {
        row("Game").performLongClick();
        row("Notes").performClick();
        String links = Device.share(activity, 0).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(links.contains("details?id=com.example.game") && links.contains("details?id=com.example.notes"));

        row("Game").performLongClick();
        // The earlier share ended the selection, so only Game is selected now.
        Intent files = Device.share(activity, 1);
        assertEquals(Collections.singletonList(Uri.fromFile(game)), files.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        assertNull(Device.share(activity, 1));
        assertEquals("You must at least select one application in order to send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersAndARowActsOnItsOwnFile() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.Search22);
        Device.enter("");
        assertEquals(Arrays.asList("Game", "Notes"), labels());
        for (File shown : new File[] {game, notes}) {
            String other = shown == game ? "Notes" : "Game";
            shadowOf(activity).clickMenuItem(R.id.Search22);
            Device.enter(shown == game ? "GAM" : "not");
            List<String> found = labels();
            assertEquals(1, found.size());
            // The row's position in the filtered grid has to map to its own file, not to whatever
            // entry has that position in the full list.
            Device.row(grid(), found.get(0)).performLongClick();
            Intent files = Device.share(activity, 1);
            assertEquals(Collections.singletonList(Uri.fromFile(shown)), files.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            shadowOf(activity).clickMenuItem(R.id.Cancel_Search);
            assertEquals(new HashSet<>(Arrays.asList("Game", "Notes")), new HashSet<>(labels()));
        }
        // a partly written archive in the folder is no app to match
        Files.write(Device.saved("broken.apk").toPath(), "PK".getBytes());
        shadowOf(activity).clickMenuItem(R.id.Search22);
        Device.enter("not");
        assertEquals(Collections.singletonList("Notes"), labels());
    }
}
