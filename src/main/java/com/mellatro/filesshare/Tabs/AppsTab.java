/*
 * Shows the launchable installed apps in a grid and lets the user open, uninstall, share, back up
 * or inspect them, either one at a time from a popup or many at once through a selection.
 * getPackages fills the static finalList cache once, and SearchApps filters that cache on a worker
 * thread into searchResults; Methods.InSearchMode decides which of the two lists each grid rebuild
 * uses. The selection lives in the static SelectedApps. Row clicks and long clicks edit it,
 * UpdateMenu turns its size into the visible menu items, title and toolbar icon, and the bulk
 * actions read it and then clear it. APK copies go through Backupfile into a fixed folder under
 * external storage on background threads, with progress dialogs whose dismiss listeners report the
 * outcome.
 */
package com.mellatro.filesshare.Tabs;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avocarrot.androidsdk.AvocarrotInstream;
import com.mellatro.filesshare.MainActivity;
import com.mellatro.filesshare.Methods;
import com.mellatro.filesshare.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppsTab extends Fragment {
    /**
     * Current multi-selection. Because it is static, it is shared by every instance and survives
     * grid rebuilds. While it is non-empty the screen is in selection mode: UpdateMenu shows the
     * bulk actions, and a row tap toggles membership instead of opening the popup.
     */
    private static List<PackageInfo> SelectedApps = new ArrayList<PackageInfo>();
    /**
     * Term entered in the search dialog. SearchApps matches it against app labels, with both sides
     * lower-cased.
     */
    public static String strSearch = "";
    /**
     * Matches for strSearch, filled asynchronously by SearchApps. A non-empty list is reused as is
     * by later SearchApps calls until ShowSearchDialog clears it.
     */
    public static ArrayList<PackageInfo> searchResults = new ArrayList<>();
    /**
     * Cache of launchable installed packages, filled once by getPackages. It is static, so it
     * outlives the fragment; searchResults holds the current search results drawn from it.
     */
    public static List<PackageInfo> finalList = new ArrayList<PackageInfo>();
    /**
     * Set to the row's package by the Uninstall popup item just before the uninstall screen is
     * started.
     */
    public static PackageInfo CurrentUninstallPack = null;
    public static boolean isFirst = false;
    /**
     * Options menu captured in onCreateOptionsMenu. UpdateMenu changes the visibility of its
     * items.
     */
    private Menu Mmenu;
    private Button button;
    /**
     * Toolbar image found in the activity's layout, not in this fragment's view. UpdateMenu swaps
     * its icon and replaces its click listener.
     */
    ImageView imgmenu;
    PackageManager pm;
    EditText txtSearch;
    boolean menuitem2 = false;
    private AppsListAdapter adapter5;
    private ArrayList strCurrentSelected = new ArrayList<String>();
    /**
     * Result flag written by Backupfile, including its recursive calls. SaveAPP and Save_APPs call
     * Backupfile from worker threads, so it is written off the UI thread.
     */
    boolean success = false;
    final Context context = getActivity();
    ArrayList<PackageInfo> Seleteditems = new ArrayList<PackageInfo>();
    String strLongSelected = "Not Initialized";
    String strPackagename = "";

    /**
     * Builds the grid and wires up the activity-level views. setHasOptionsMenu is needed for
     * onCreateOptionsMenu, and through it UpdateMenu, to run for this fragment. The save folder is
     * created up front, so later copies find it in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.activity_apps_tab, container, false);
        imgmenu = (ImageView) getActivity().findViewById(R.id.imgmenu);
        txtSearch = (EditText) getActivity().findViewById(R.id.txtSearch);
        isFirst = true;
        pm = getActivity().getPackageManager();
        createFoldersForKDShare();

        // Outside search mode the grid shows the full cached list, wrapped in the
        // AvocarrotInstream adapter with the settings passed below. Any exception while building
        // it is swallowed, and the grid then has no adapter.
        if (!Methods.InSearchMode) {
            try {
                GridView grid = (GridView) view.findViewById(R.id.grid);
                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(), getPackages()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotInstream.setLogger(true, "ALL");
                avocarrotInstream.setSandbox(false);
                avocarrotInstream.setFrequency(1, 7);
                grid.setAdapter(avocarrotInstream);
            }catch(Exception ex){}
        } else {
            // In search mode the grid gets a plain adapter over SearchApps. If searchResults is
            // empty this list starts empty and is filled by the worker thread.
            GridView grid = (GridView) view.findViewById(R.id.grid);
            AppsListAdapter adapter = new AppsListAdapter(getActivity(), SearchApps());
            grid.setAdapter(adapter);
        }
        try {
            if (!isFirst) {
                isFirst = true;
            }
        }catch(Exception ex){
            Toast.makeText(getActivity() , ex.getMessage() , Toast.LENGTH_LONG).show();
        }

        return view;
    }

    /**
     * Returns the cached finalList, filling it on the first call, or whenever it is empty, from
     * PackageManager.getInstalledPackages. Later calls skip the scan entirely, so apps installed
     * after the first scan are not added while the cache is non-empty.
     */
    public List<PackageInfo> getPackages() {
        if (finalList.size() <= 0) {
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            int listSize = packs.size();
            for (int x = 0; x < listSize; x++) {
                PackageInfo currentPackageinfo = packs.get(x);
                String CurrentPackageName = currentPackageinfo.packageName;
                // The contains check skips packages that are already listed.
                if (!finalList.contains(currentPackageinfo)) {
                    // A package with a launch intent is added whether or not it is a system app,
                    // because both branches add it. A package without a launch intent is never
                    // shown in this grid.
                    if (pm.getLaunchIntentForPackage(CurrentPackageName) != null) {
                        if (isSystemApp(currentPackageinfo)) {
                            finalList.add(currentPackageinfo);
                        } else {
                            finalList.add(currentPackageinfo);
                        }
                    } else if (!Methods.UnlaunchableApps.contains(currentPackageinfo)) { //Can't be launched
                                // Of the packages that cannot be launched, only system apps are
                                // recorded, in both UnlaunchableApps lists. Non-system packages
                                // without a launcher entry are dropped.
                                if (isSystemApp(currentPackageinfo)) {
                                    Methods.UnlaunchableApps.add(currentPackageinfo);
                                    unlaunchabletab.UnlaunchableApps.add(currentPackageinfo);
                                }
                    }
                }
            }
            return finalList;
        } else {
            return finalList;
        }
    }

    public boolean isSystemApp(PackageInfo pIs) {
        // Tests the FLAG_SYSTEM bit of the package's application flags.
        return ((pIs.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Formats a byte count in 1024-based units with at most one digit after the point. That digit
     * is the truncated tenth of the unit, remainder * 10 / 1024. For example, 1,572,864
     * bytes gives 1536 KB, 1 MB and a remainder of 512 KB, so "1.5MB". And 1,049,600 bytes leaves
     * a remainder of 1 KB, so "1.0MB". Below 1024 bytes the raw count is shown, so 0 gives "0B".
     */
    public String filesizefrombytes(long filesizebytes) {
        long filesizeKB = filesizebytes / 1024;
        long filesizeMB = filesizeKB / 1024;
        long rMB2 = filesizeKB % 1024;
        long rKB = filesizebytes % 1024;
        String strRKB = String.valueOf(rKB);
        String rMB = String.valueOf(rMB2);
        String filesizes = "";
        // Picks the largest unit that is at least one. For example, 1,048,577 bytes gives 1 MB
        // with a KB remainder of 0, so "1MB"; the single leftover byte is not shown.
        if (filesizeMB > 0) {
            if (rMB2 > 0) {
                rMB = String.valueOf(rMB2 * 10 / 1024);
                filesizes = filesizeMB + "." + rMB + "MB";
            } else {
                filesizes = filesizeMB + "MB";
            }
        } else if (filesizeKB > 0) {
            // In the KB range the tenth comes from the byte remainder. For example, 1,536 bytes is
            // 1 KB plus 512 bytes, and 512 * 10 / 1024 = 5, so "1.5KB".
            if (rKB > 0) {
                strRKB = String.valueOf(rKB * 10 / 1024);
                filesizes = filesizeKB + "." + strRKB + "KB";
            } else {
                filesizes = filesizeKB + "KB";
            }
        } else {
            filesizes = filesizebytes + "B";
        }
        return filesizes;
    }

    /**
     * Shares one APK file by path. The chooser appears only when some activity handles
     * SEND_MULTIPLE with the APK type set here; otherwise the call does nothing.
     */
    public void AdvancedShareone(String strpath) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/vnd.android.package-archive");
        List<ResolveInfo> AppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (AppsList.size() > 0) {
            File file = new File(strpath);

            uris.add(Uri.fromFile(file));

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Share with"));
        }
    }

    /**
     * Hands the package to the system uninstall screen through ACTION_DELETE with a package: URI.
     * The method returns at once and receives no result.
     */
    private void UninstallApp(String strpack) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + strpack));
        startActivity(intent);
    }

    /**
     * Opens the system details screen for the package. If no activity handles that action, it
     * falls back to the all-applications settings screen with the same package URI.
     */
    private void AppInfo(String packageName) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Sends one app's store link plus a footer naming this app's own store page as plain text
     * through a share chooser, with the app label as subject.
     */
    private void Share_link(String appname, String packageName) {
        String shareBody = "Try " + appname + " App for Android use link below to install \n\n https://play.google.com/store/apps/details?id=" + packageName + "\n\n\n This Information was generated using App(Apk) Share:\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appname);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * getLaunchIntentForPackage returns null for a package without a launcher activity, and then
     * nothing happens.
     */
    private void Open_App(String packageName) {
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void LaunchStore(String packageName) {
        // The market: scheme is served by an installed store app. When none handles it,
        // startActivity throws ActivityNotFoundException, and that becomes a toast.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goTomarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goTomarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies a single file, or a directory tree recursively, and returns the success field, which
     * is set to true once the work completes. A failed read, write or open throws IOException to
     * the caller instead of returning false.
     */
    public boolean Backupfile(File sourcelocation, File TargetLocation) throws IOException {
        success = false;
        // This first test has an empty directory branch, so the stream copy below runs only for
        // plain files. Directories are handled by the second test further down.
        if (sourcelocation.isDirectory()) {
        } else {
            InputStream in = new FileInputStream(sourcelocation);
            OutputStream out = new FileOutputStream(TargetLocation);

            // Copy the bits from instream to outstream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // ends exactly at end of file. Both streams are closed when a read or write fails too.
            try {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            success = true;
        }
        // For a directory, the target folder is created if missing, and then each child is copied
        // into the matching path under the target by a recursive call. The children's own results
        // are not checked, and success is set to true afterwards.
        if (sourcelocation.isDirectory()) {
            if (!TargetLocation.exists()) {
                TargetLocation.mkdir();
            }
            String[] children = sourcelocation.list();
            for (int i = 0; i < sourcelocation.listFiles().length; i++) {
                Backupfile(new File(sourcelocation, children[i]),
                        new File(TargetLocation, children[i]));
            }
            success = true;
        }
        return success;
    }

    /**
     * Makes sure the "Saved Apps" folder under the external storage root exists. The second mkdirs
     * runs only if the first left no folder behind. Any exception is shown as a toast.
     */
    public void createFoldersForKDShare() {
        try {
            File Root = Environment.getExternalStorageDirectory();
            File file = new File(Root.getAbsolutePath() + "/App(apk) Share/Saved Apps");
            file.mkdirs();
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves one APK on a worker thread while a non-cancelable spinner is shown. The copy is named
     * after the package, so a package already saved is refused with a toast. The one-element array
     * lets the worker tell the dismiss listener whether the copy succeeded.
     */
    public void SaveAPP(final String appName, final String sourceDir, final String strPackagename) {
        // Saving is attempted only when external storage reports MEDIA_MOUNTED. Any other state
        // shows the "Can't save" dialog at the end.
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) //Saving is possible
        {
            final ProgressDialog dialog2 = new ProgressDialog(getActivity());
            dialog2.setIndeterminate(false);
            dialog2.setMessage("Saving " + appName + "...please wait");
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setCancelable(false);
            dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            final boolean[] saved = {false};
            dialog2.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createFoldersForKDShare();
                    File file = new File(sourceDir);
                    String filepath = Environment.getExternalStorageDirectory().getPath();
                    File destination = new File(filepath , "App(apk) Share/Saved Apps/" + strPackagename + ".apk") ;
                    if(!destination.exists()) {
                        try {
                            Backupfile(file, destination);
                            // The path is added to saved_apps.filepaths only once. A copy whose
                            // earlier file was deleted outside the app is still a success.
                            if (!saved_apps.filepaths.contains(destination.getPath())) {
                                Methods.isSavedEmpty = true;
                                saved_apps.filepaths.add(destination.getPath());
                            }
                            saved[0] = true;
                            dialog2.dismiss();
                        }
                        catch (final IOException e) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    dialog2.dismiss();
                                }
                            });

                        }
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity() , "File already exist on your Saved App(s)" , Toast.LENGTH_LONG).show();
                                dialog2.dismiss();
                            }
                        });

                    }
                }
            }).start();

            // Runs whenever the spinner is dismissed. It reports success only when saved[0] is
            // true, and the failure and already-exists paths dismiss the spinner with saved[0]
            // still false. On OK, a ready interstitial is shown and another one is loaded either
            // way.
            dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (saved[0] == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Successfully");
                        builder.setCancelable(false);
                        builder.setMessage(appName + " is successfully saved")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        if (MainActivity.interstitialAd.isReady())
                                        {
                                            MainActivity.interstitialAd.showAd();
                                            MainActivity.interstitialAd.loadAd();
                                        } else
                                            {
                                            MainActivity.interstitialAd.loadAd();
                                        }
                                    }
                                })
                                .show();
                    }
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Can't save");
            builder.setCancelable(false);
            builder.setMessage("Your storage is in use")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater menuInflater) {
        // Mmenu must be stored before UpdateMenu runs, because UpdateMenu reads its items.
        menuInflater.inflate(R.menu.apps_menu, menu);
        Mmenu = menu;
        super.onCreateOptionsMenu(menu, menuInflater);
        UpdateMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch tests the id separately, and the method returns true for every item,
        // including ids none of the branches know.
        int id = item.getItemId();
        // Puts every app of the current list into the selection and redraws so all of them appear
        // highlighted. The list is finalList normally and searchResults in search mode.
        if (id == R.id.Uninstall_apps) {
            if (!Methods.InSearchMode) {
                SelectedApps.clear();
                for (int x = 0; x < finalList.size(); x++) {
                    SelectedApps.add(finalList.get(x));
                }
                GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                AppsListAdapter adapter = new AppsListAdapter(getActivity(), getPackages());
                grid.setAdapter(adapter);
                UpdateMenu();
            } else {
                SelectedApps.clear();
                for (int x = 0; x < searchResults.size(); x++) {
                    SelectedApps.add(searchResults.get(x));
                }
                GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                AppsListAdapter adapter = new AppsListAdapter(getActivity(), SearchApps());
                grid.setAdapter(adapter);
                UpdateMenu();
            }
        }
        // Bulk-saves the current selection.
        if (id == R.id.Save_Apps) {
            Save_APPs();
        }
        if (id == R.id.Search22) {
            ShowSearchDialog();
            UpdateMenu();
        }
        // Leaves search mode: the grid goes back to the ad-wrapped adapter over the full list, the
        // search field is hidden and the flag is cleared before UpdateMenu, so the default menu
        // state is chosen.
        if (id == R.id.Cancel_Search) {
            GridView grid = (GridView) getActivity().findViewById(R.id.grid);
            AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(), getPackages()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            avocarrotInstream.setLogger(true, "ALL");
            avocarrotInstream.setSandbox(false);
            avocarrotInstream.setFrequency(1, 7);
            grid.setAdapter(avocarrotInstream);
            txtSearch.setVisibility(View.INVISIBLE);
            Methods.InSearchMode = false;
            UpdateMenu();
        }
        if (id == R.id.Share_apps) {
            // Opens the context menu built in onCreateContextMenu on the fragment's root view. Its
            // two entries choose between sending links and sending APK files.
            registerForContextMenu(getView());
            getActivity().openContextMenu(getView());
        }
        return true;
    }

    /**
     * Brings the toolbar and menu in line with SelectedApps and Methods.InSearchMode. There are
     * three states: selection, search without selection, and default. The selection and default
     * branches read Mmenu without a null check, so this relies on onCreateOptionsMenu having run.
     */
    private void UpdateMenu() {
        Methods.TabCount = 0;
        // The toolbar image acts as a back button while a selection exists: a tap clears the
        // selection and rebuilds the grid for the current mode. Otherwise a tap opens the
        // navigation drawer.
        imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedApps.size() > 0) {
                    imgmenu.setImageResource(R.drawable.men);
                    SelectedApps.clear();
                    UpdateMenu();
                    if (!Methods.InSearchMode) {
                        GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                        AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(), getPackages()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                        avocarrotInstream.setLogger(true, "ALL");
                        avocarrotInstream.setSandbox(false);
                        avocarrotInstream.setFrequency(1, 7);
                        grid.setAdapter(avocarrotInstream);
                    } else {
                        GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                        AppsListAdapter adapter = new AppsListAdapter(getActivity(), SearchApps());
                        grid.setAdapter(adapter);
                    }
                } else {
                    RelativeLayout mDrawerPane = (RelativeLayout) getActivity().findViewById(R.id.drawerPane);
                    DrawerLayout mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
                    mDrawerLayout.openDrawer(mDrawerPane);
                }
            }
        });
        // Selection state: the bulk actions are shown, both search items are hidden and the back
        // arrow is set. The title counts the selection, for example "1 App Selected", or "3 Apps
        // Selected" for three apps.
        if (SelectedApps.size() > 0) {
            Mmenu.findItem(R.id.Share_apps).setVisible(true);
            Mmenu.findItem(R.id.Uninstall_apps).setVisible(true);
            Mmenu.findItem(R.id.Cancel_Search).setVisible(false);
            Mmenu.findItem(R.id.Search22).setVisible(false);
            Mmenu.findItem(R.id.Save_Apps).setVisible(true);
            EditText txtSearch = (EditText) getActivity().findViewById(R.id.txtSearch);
            imgmenu = (ImageView) getActivity().findViewById(R.id.imgmenu);
            imgmenu.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            txtSearch.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard, so it is called only while an input is accepting
            // text, to take the keyboard away as the search field is hidden.
            if(imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
            TextView txtappne = (TextView) getActivity().findViewById(R.id.txtappname);
            if (SelectedApps.size() == 1) {
                txtappne.setText("1 App Selected");
            } else {
                txtappne.setText(SelectedApps.size() + " Apps Selected");
            }
        } else {
            // Search state without a selection: only Cancel_Search is visible, so the user can
            // leave the filtered list.
            if (Methods.InSearchMode && Mmenu != null) {
                TextView txtappne = (TextView) getActivity().findViewById(R.id.txtappname);
                txtappne.setText("App Share");
                Mmenu.findItem(R.id.Cancel_Search).setVisible(true);
                Mmenu.findItem(R.id.Search22).setVisible(false);
                Mmenu.findItem(R.id.Share_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps).setVisible(false);
                Mmenu.findItem(R.id.Save_Apps).setVisible(false);
                EditText txtSearch = (EditText) getActivity().findViewById(R.id.txtSearch);
                txtSearch.setVisibility(View.INVISIBLE);
            } else {
                Mmenu.findItem(R.id.Search22).setVisible(true);
                Mmenu.findItem(R.id.Cancel_Search).setVisible(false);
                Mmenu.findItem(R.id.Share_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps).setVisible(false);
                Mmenu.findItem(R.id.Save_Apps).setVisible(false);
                TextView txtappne = (TextView) getActivity().findViewById(R.id.txtappname);
                txtappne.setText("App Share");
                EditText txtSearch = (EditText) getActivity().findViewById(R.id.txtSearch);
                txtSearch.setVisibility(View.INVISIBLE);
            }
            imgmenu = (ImageView) getActivity().findViewById(R.id.imgmenu);
            imgmenu.setImageResource(R.drawable.men);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose Share Type");
        // Ids 3 and 4 are the values onContextItemSelected tests for.
        menu.add(0, 3, 0, "Share (pLay store link)");
        menu.add(0, 4, 0, "Share(.apk files)");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The share is started before SelectedApps is cleared, because Share_links reads the
        // selection. The grid is then rebuilt so that no row stays highlighted.
        if (item.getItemId() == 3) {
            try {
                Share_links();
                SelectedApps.clear();
                UpdateMenu();
                GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(), getPackages()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotInstream.setLogger(true, "ALL");
                avocarrotInstream.setSandbox(false);
                avocarrotInstream.setFrequency(1, 7);
                grid.setAdapter(avocarrotInstream);
            }catch(Exception ex){
                Toast.makeText(getActivity() , ex.getMessage() , Toast.LENGTH_LONG).show();
            }
        }
        // Same order as the link share: the APKs are shared first, then the selection is cleared
        // and the grid rebuilt. Unlike the link branch, this one has no try/catch.
        if (item.getItemId() == 4) {
                Share_Apps();
                SelectedApps.clear();
                UpdateMenu();
                GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(), getPackages()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotInstream.setLogger(true, "ALL");
                avocarrotInstream.setSandbox(false);
                avocarrotInstream.setFrequency(1, 7);
                grid.setAdapter(avocarrotInstream);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds one text body with a line per selected app, in selection order, followed by a single
     * footer. For two apps it holds two "Try …" entries, then the footer with this app's own store
     * page.
     */
    private void Share_links() {
        String shareBody = "";
        for (int x = 0; x < SelectedApps.size(); x++) {
            PackageInfo packageInfo = SelectedApps.get(x);
            String packageName = packageInfo.packageName;
            String appname = (String) packageInfo.applicationInfo.loadLabel(pm);
            shareBody = shareBody + "Try " + appname + " App for Android use link below to install \n https://play.google.com/store/apps/details?id=" + packageName + "\n\n";
        }
        shareBody = shareBody + "\n\n\n This Information was generated using App(Apk) Share:\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App(.apk) Share");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Sends the installed APK of every selected app, taken from applicationInfo.sourceDir, as file
     * URIs in one SEND_MULTIPLE intent. Nothing happens when no activity accepts that type, and an
     * empty selection only shows a toast.
     */
    public void Share_Apps() {
        if (SelectedApps.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/vnd.android.package-archive");
            List<ResolveInfo> AppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (AppsList.size() > 0) {
                for (int x = 0; x < SelectedApps.size(); x++) {
                    File file = new File(SelectedApps.get(x).applicationInfo.sourceDir.toString());
                    uris.add(Uri.fromFile(file));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        } else {
            Toast.makeText(getActivity(), "You must at least select one application in order to send", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Bulk version of SaveAPP. It copies every selected APK on one worker thread, skips packages
     * whose file already exists, and reports a single result when the spinner is dismissed.
     */
    public void Save_APPs() {
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) //Saving is possible
        {
            final ProgressDialog dialog2 = new ProgressDialog(getActivity());
            dialog2.setIndeterminate(false);
            dialog2.setMessage("Saving " + SelectedApps.size() + " Apps...please wait");
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setCancelable(false);
            dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog2.show();
            final boolean[] Saved={false};
            final boolean[] failed={false};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createFoldersForKDShare();
                    // Saved[0] is set and the dialog dismissed only at the last index, whether
                    // that app was copied or skipped, so the listener runs once for the whole
                    // selection. An IOException on any app sets failed[0], which the listener
                    // shows as the failure.
                    for (int x = 0; x < SelectedApps.size(); x++) {
                        final String sourceDir = SelectedApps.get(x).applicationInfo.sourceDir;
                        final String packageName = SelectedApps.get(x).applicationInfo.packageName;
                            File file = new File(sourceDir);
                            String filepath = Environment.getExternalStorageDirectory().getPath();
                            File destination = new File(filepath , "App(apk) Share/Saved Apps/" + packageName + ".apk");
                        if(!destination.exists()) {
                            try {
                                Backupfile(file, destination);
                                try {
                                    // Pause of 230 ms after each copied file before the next one
                                    // starts.
                                    Thread.sleep(230);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Each new copy is appended to saved_apps.filepaths, and
                                // Methods.isSavedEmpty is set.
                                Methods.isSavedEmpty = true;
                                saved_apps.filepaths.add(destination.getPath());
                            } catch (IOException e) {
                                e.printStackTrace();
                                failed[0] = true;
                            }

                            if (x == SelectedApps.size() - 1) {
                                Saved[0] = true;
                            }
                        }else if (x == SelectedApps.size()-1){
                            Saved[0] = true;
                        }
                        if (x == SelectedApps.size() - 1) {
                            dialog2.dismiss();
                        }
                    }
                }
            }).start();
            // Success is shown only if the last index was reached and no copy threw. Either way,
            // the selection is then cleared, the menu reset and the grid rebuilt with a plain
            // adapter over the full list.
            dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Saved[0] == true && !failed[0]) {
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        builder.setTitle("Successfully");
                        builder.setCancelable(false);
                        // The count is read before SelectedApps.clear() below, so it still
                        // reflects the selection that was saved.
                        builder.setMessage(SelectedApps.size() + " Apps are successfully saved")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        MainActivity.interstitialAd.showAd();
                                    }
                                })
                                .show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Can't Save");
                        builder.setCancelable(false);
                        builder.setMessage("An arror has occured , please ensure that your storage is available and you have an enough space")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                    SelectedApps.clear();
                    UpdateMenu();
                    GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                    AppsListAdapter adapter = new AppsListAdapter(getActivity(), getPackages());
                    grid.setAdapter(adapter);
                }
            });

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Can't save");
            builder.setCancelable(false);
            builder.setMessage("Your storage is in use")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    /**
     * Empty input is ignored. Clearing searchResults first forces SearchApps to rescan finalList with
     * the new strSearch, and search mode is entered only after the adapter is set.
     */
    private void ShowSearchDialog() {
        final EditText txtTerm = new EditText(getActivity());
        txtTerm.isFocused();
        // setNegativeButton is called twice on this builder. The later call, whose listener clears
        // the input's focus, replaces the first one.
        new AlertDialog.Builder(getActivity())
                .setTitle("Search Apps")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (txtTerm.getText().toString().length() > 0) {
                            searchResults.clear();
                            strSearch = txtTerm.getText().toString();
                            GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                            AppsListAdapter adapter = new AppsListAdapter(getActivity(), SearchApps());
                            grid.setAdapter(adapter);
                            Methods.InSearchMode = true;
                            UpdateMenu();
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtTerm.clearFocus();

            }
        })
                .setView(txtTerm)
                .show();
    }

    /**
     * Returns the shared searchResults list at once. When that list is empty, a background thread
     * finds the matches while the spinner shows, and adds them on the UI thread once all are found.
     * A non-empty list is returned as is, which is why ShowSearchDialog clears it before each new
     * search.
     */
    private List<PackageInfo> SearchApps(){
        if(searchResults.size()<=0){
            final ProgressDialog dialog2 = new ProgressDialog(getActivity());
            dialog2.setIndeterminate(false);
            dialog2.setMessage("Loading Apps ,Please wait");
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setCancelable(false);
            dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog2.show();
            final boolean[] finished={false};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<PackageInfo> found = new ArrayList<PackageInfo>();
                    // Scans the cached finalList from the worker thread, so the cache must already
                    // have been filled by getPackages. With an empty cache nothing matches, and
                    // searchResults stays empty.
                    for(int x=0; x<finalList.size(); x++){
                        PackageManager pm=getActivity().getPackageManager();
                        String appname = (String) finalList.get(x).applicationInfo.loadLabel(pm);
                        // Matching is a case-insensitive substring test, so "cam" matches "Camera"
                        // and "Webcam". The startsWith test never adds a match that contains has
                        // not already found.
                        if(appname.toLowerCase().contains(strSearch.toLowerCase()) || appname.toLowerCase().startsWith(strSearch.toLowerCase())){
                            found.add(finalList.get(x));
                        }
                    }
                    // The matches reach searchResults on the UI thread, and this tab's grid, which
                    // the caller set with it, is told that its list changed. The System Apps tab's
                    // grid has the same id, so the grid is looked up in this tab's own view.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchResults.addAll(found);
                            ((AppsListAdapter) ((GridView) getView().findViewById(R.id.grid)).getAdapter()).notifyDataSetChanged();
                            dialog2.dismiss();
                        }
                    });
                }
            }).start();

        }
        return searchResults;
    }

    /**
     * Grid adapter over a list supplied by the caller. Selection state lives in the static
     * SelectedApps rather than in the adapter, so it survives adapter rebuilds.
     */
    public class AppsListAdapter extends ArrayAdapter<PackageInfo> {
        List<PackageInfo> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean[] itemChecked;

        public AppsListAdapter(Context context, List<PackageInfo> items) {
            super(context, 0);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.pm = context.getPackageManager();
            itemChecked = new boolean[items.size()];
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        };

        @Override
        public View getView(final int position, View convertview, final ViewGroup parent) {
            // Row views are recycled. Every field below, including the background color, is set
            // again on each bind so that a reused row shows no stale data.
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.appslistgrid, null);
            }
            TextView textView = (TextView) convertview.findViewById(R.id.appName);
            final TextView versioname = (TextView) convertview.findViewById(R.id.Versionname);
            final TextView sizename = (TextView) convertview.findViewById(R.id.txtsize);
            ImageView imageView = (ImageView) convertview.findViewById(R.id.appIcon);
            final ImageView menu = (ImageView) convertview.findViewById(R.id.imgicon);
            final PackageInfo packageInfo = items.get(position);
            final String packageName = packageInfo.packageName;
            final String sourceDir = packageInfo.applicationInfo.sourceDir;
            final String appname = (String) packageInfo.applicationInfo.loadLabel(pm);
            // A manifest may give no version name; that row shows none.
            String vname = packageInfo.versionName == null ? "" : packageInfo.versionName;
            // Version names of 10 or more characters are cut to their first 8 plus "...". For
            // example, "1.2.3-beta-long" becomes "1.2.3-be...". The label then reads "Version"
            // followed by two spaces and the name.
            if (vname.length() >= 10) {
                vname = vname.substring(0, 8) + "...";
            }
            vname = "Version " + " " + vname;

            final File file = new File(sourceDir);

            textView.setText(appname);
            versioname.setText(vname);
            // The size shown is the length of the installed APK at sourceDir, formatted by
            // filesizefrombytes.
            sizename.setText("Size : " + filesizefrombytes(file.length()));
           final RelativeLayout relativeLayout = (RelativeLayout) convertview.findViewById(R.id.relativeLayoutgrid);

            // Highlight follows membership in the static SelectedApps, not the row position, so it
            // stays right after scrolling and after the adapter is rebuilt.
            if(SelectedApps.contains(packageInfo)){
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
            }else{
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
            }

            try {
                Drawable appIcon = pm.getApplicationIcon(packageName);
                imageView.setImageDrawable(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The row's menu icon opens a PopupMenu whose onMenuItemSelected sends each item id to
            // the matching fragment action for this row's package. Unknown ids fall through to the
            // default handling.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                        // Creating the instance of PopupMenu
                        PopupMenu popupMenu = new PopupMenu(getContext(), v) {
                            @Override
                            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                boolean onOptionsItemSelected = true;
                                    switch (item.getItemId()) {
                                        case R.id.Luanch:
                                            Open_App(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Uninstall:
                                            // The package is stored in the static
                                            // CurrentUninstallPack before the uninstall screen
                                            // starts.
                                            CurrentUninstallPack = packageInfo;
                                            UninstallApp(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Share_Link:
                                            Share_link(appname, packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.share_Apk:
                                            AdvancedShareone(sourceDir);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.market:
                                            LaunchStore(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Details:
                                            AppInfo(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Backup:
                                            SaveAPP(appname, sourceDir, packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        default:
                                            onOptionsItemSelected = super.onMenuItemSelected(menu, item);
                                            break;
                                    }
                                    return onOptionsItemSelected;
                                }
                            };popupMenu.inflate(R.menu.popupmenuonefile);
                            popupMenu.show();
                        }
            });

            // While a selection exists, a tap toggles this row in or out of it and recolors the
            // row in place without rebuilding the grid. With no selection, the tap opens the same
            // popup as the menu icon.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (SelectedApps.size() > 0) {
                        if (SelectedApps.contains(packageInfo)) {
                            SelectedApps.remove(packageInfo);
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
                        } else {
                            SelectedApps.add(packageInfo);
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
                        }
                        UpdateMenu();
                    } else {
                        // callOnClick is available from ICE_CREAM_SANDWICH_MR1 on. Earlier
                        // versions build the same popup here, anchored to the row instead of to
                        // the icon.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            menu.callOnClick();
                        } else {

                            PopupMenu popupMenu = new PopupMenu(getContext(), v) {
                                @Override
                                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                    boolean onOptionsItemSelected = true;
                                    switch (item.getItemId()) {
                                        case R.id.Luanch:
                                            Open_App(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Uninstall:
                                            CurrentUninstallPack = packageInfo;
                                            UninstallApp(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Share_Link:
                                            Share_link(appname, packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.share_Apk:
                                            AdvancedShareone(sourceDir);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.market:
                                            LaunchStore(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Details:
                                            AppInfo(packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        case R.id.Backup:
                                            SaveAPP(appname, sourceDir, packageName);
                                            onOptionsItemSelected = true;
                                            break;
                                        default:
                                            onOptionsItemSelected = super.onMenuItemSelected(menu, item);
                                            break;
                                    }
                                    return onOptionsItemSelected;
                                }
                            };
                            popupMenu.inflate(R.menu.popupmenuonefile);
                            popupMenu.show();
                        }
                    }
                }
            });

            // A long press toggles the row's membership even when nothing is selected yet, so it
            // is how selection mode starts. Returning true consumes the press, so no click follows
            // it.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (SelectedApps.contains(packageInfo)) {
                        SelectedApps.remove(packageInfo);
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
                        UpdateMenu();
                    } else {
                        SelectedApps.add(packageInfo);
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
                        UpdateMenu();
                    }
                    return true;
                }
            });
            return convertview;
        }
    }
}
