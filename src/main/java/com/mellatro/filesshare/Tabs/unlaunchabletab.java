/*
 * Shows installed apps that have no launch intent in a grid, taking the list from
 * Methods.UnlaunchableApps, and lets the user filter it by name through an options-menu search.
 * The grid adapter either wraps the full list in an AvocarrotInstream ad wrapper or shows the
 * filtered list on its own, depending on the static SearchMode flag. SearchMode, strSearch and
 * SelectedApps are static, so their values outlive a single fragment instance and are read again
 * whenever the view is rebuilt. The options menu must be created before UpdateMenu runs, because
 * UpdateMenu reads the stored Mmenu.
 */
package com.mellatro.filesshare.Tabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avocarrot.androidsdk.AvocarrotInstream;
import com.mellatro.filesshare.Methods;
import com.mellatro.filesshare.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class unlaunchabletab extends Fragment {
    /**
     * Static, so a selection made in one instance of the fragment is seen by any other; rows whose
     * PackageInfo is in this list get the SelectedApp background.
     */
    private static List<PackageInfo> SelectedApps = new ArrayList();
    public static boolean SearchMode = false;
    public static List<PackageInfo> UnlaunchableApps = new ArrayList();
    public static String strSearch = "";
    /**
     * Set in onCreateOptionsMenu; UpdateMenu dereferences it, so calling UpdateMenu before the
     * menu exists throws.
     */
    Menu Mmenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootview = inflater.inflate(R.layout.activity_apps_tab, container, false);
        try {
            // SearchMode and strSearch are static, so a view rebuilt while a search is active
            // shows the filtered list again, not the full one.
            if (SearchMode == false) {
                final GridView grid = (GridView) rootview.findViewById(R.id.grid);
                AvocarrotInstream adapter;
                adapter = new AvocarrotInstream(new AppsListAdapter(getActivity(), Methods.UnlaunchableApps), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                adapter.setLogger(true, "ALL");
                adapter.setSandbox(false);
                adapter.setFrequency(1,8);
                grid.setAdapter(adapter);

            } else {
                final GridView grid = (GridView) rootview.findViewById(R.id.grid);
                AppsListAdapter adapter;
                adapter = new AppsListAdapter(getActivity(), SearchApps());
                grid.setAdapter(adapter);
            }

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }


        return rootview;
    }

    /**
     * Integer division picks the largest unit that is at least one, with one decimal digit that is
     * truncated, not rounded; for example, 1,572,864 bytes gives KB 1536, MB 1 and remainder 512,
     * and 512*10/1024 = 5, so the result is "1.5MB"; 500 bytes gives "500B".
     */
    public String filesizefrombytes(long filesizebytes) {
        long filesizeKB = filesizebytes / 1024;
        long filesizeMB = filesizeKB / 1024;
        // Part of the size left over after the whole megabytes, counted in KB; it feeds the
        // decimal digit in the MB branch.
        long rMB2 = (filesizeKB % 1024);
        long rKB = (filesizebytes % 1024);
        String strRKB = String.valueOf(rKB);
        String rMB = String.valueOf(rMB2);
        String txtFileType;

        if (filesizeMB > 0) {
            // A small remainder still prints a decimal, for example 50 KB over gives 50*10/1024 =
            // 0 and so "1.0MB"; only a zero remainder drops the decimal.
            if (rMB2 > 0) {
                // first decimal digit of the remainder
                rMB = String.valueOf(rMB2 * 10 / 1024);
                txtFileType = String.valueOf(filesizeMB) + "." + String.valueOf(rMB) + "MB";
            } else {
                txtFileType = String.valueOf(filesizeMB) + "MB";
            }
        } else if (filesizeKB > 0) {
            // Same rule one unit lower: 1536 bytes gives KB 1 and remainder 512, so the result is
            // "1.5KB".
            if (rKB > 0) {
                strRKB = String.valueOf(rKB * 10 / 1024);
                txtFileType = String.valueOf(filesizeKB) + "." + String.valueOf(strRKB) + "KB";
            } else {
                txtFileType = String.valueOf(filesizeKB) + "KB";
            }
        } else {
            txtFileType = String.valueOf(filesizebytes) + "B";
        }
        return txtFileType;
    }

    /**
     * Opens the system details screen for the package; if no activity handles that intent, it
     * falls back to the list of all applications, carrying the same package URI.
     */
    private void AppInfo(final String packageName) {
        try {

            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);

        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }
    }

    /**
     * Backs the grid with its own items list; super is called with no data, so getCount and
     * getView both read items, not ArrayAdapter's internal storage.
     */
    public class AppsListAdapter extends ArrayAdapter<PackageInfo> {
        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        };
        List<PackageInfo> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean[] itemChecked;

        public AppsListAdapter(Context context, List<PackageInfo> items) {
            super(context, 0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            pm = context.getPackageManager();
            itemChecked = new boolean[items.size()];
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // Recycled rows are reused as they are, so each field, background and listener below
            // is set again for every position.
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.appslistgrid, null);
            }

            TextView textView = (TextView) convertview.findViewById(R.id.appName);
            TextView versioname = (TextView) convertview.findViewById(R.id.Versionname);
            TextView sizename = (TextView) convertview.findViewById(R.id.txtsize);
            ImageView imageView = (ImageView) convertview.findViewById(R.id.appIcon);
            final ImageView menu = (ImageView) convertview.findViewById(R.id.imgicon);


            final android.content.pm.PackageInfo packageInfo = items.get(position);
            final String packageName = packageInfo.packageName;
            final String sourceDir = packageInfo.applicationInfo.sourceDir;

            final String appname = (String) packageInfo.applicationInfo.loadLabel(pm);
            String vname = packageInfo.versionName;
            // Long names are cut so that any name of 10 or more characters keeps its first 8 plus
            // "..."; for example, "1.2.3.4567" becomes "Version  1.2.3.45...".
            if (vname != null) {
                if (vname.length() >= 10) {
                    vname = vname.substring(0, 8) + "...";
                }
                vname = "Version  " + vname;
                versioname.setText(vname);
            }

            // The size shown is the length of the APK at sourceDir only, formatted by
            // filesizefrombytes.
            File file = new File(sourceDir);
            textView.setText(appname);
            sizename.setText("Size : " + filesizefrombytes(file.length()));
            final RelativeLayout relativeLayout = (RelativeLayout) convertview.findViewById(R.id.relativeLayoutgrid);
            if (SelectedApps.contains(packageInfo)) {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
            } else {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
            }


            final Drawable appIcon;
            try {
                appIcon = pm.getApplicationIcon(packageName);
                imageView.setImageDrawable(appIcon);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent launchintent;
                    launchintent = pm.getLaunchIntentForPackage(packageName);
                    // The Details popup opens only for packages without a launch intent; for a
                    // package that has one, tapping the icon does nothing.
                    if (launchintent == null) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), v) {
                            @Override
                            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                boolean shouldHandle;

                                // Details opens the system settings page for this package; any
                                // other item goes to PopupMenu's default handling.
                                switch (item.getItemId()) {
                                    case R.id.Details:
                                        AppInfo(packageName);
                                        shouldHandle = true;
                                        break;

                                    default:
                                        shouldHandle = super.onMenuItemSelected(menu, item);
                                }

                                return shouldHandle;
                            }
                        };
                        popupMenu.inflate(R.menu.no_intent_systemapps);
                        popupMenu.show();
                    }
                }


            });
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row toggles its membership in SelectedApps and repaints its
                    // background only while the selection is non-empty; with an empty selection
                    // the tap is passed on to the row's menu icon.
                    if (SelectedApps.size() > 0) {
                        if (SelectedApps.contains(packageInfo)) {
                            SelectedApps.remove(packageInfo);
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
                        } else {
                            SelectedApps.add(packageInfo);
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
                        }
                    } else {
                        // callOnClick needs API 15; on older devices a tap on a row with an empty
                        // selection does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            menu.callOnClick();
                        }
                    }
                }
            });
            return convertview;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Resets the menu to the state for this tab: Search22 is the only item shown, and in search
     * mode it is swapped for Cancel_Search; it also rebinds the toolbar icon to open the drawer.
     */
    private void UpdateMenu() {
        // Sets the shared Methods.TabCount to zero each time the menu is refreshed.
        Methods.TabCount = 0;

        // this code is for menu icon
        final ImageView imgmenu = (ImageView) getActivity().findViewById(R.id.imgmenu);
        imgmenu.setImageResource(R.drawable.men);
        imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout mDrawerPane = (RelativeLayout) getActivity().findViewById(R.id.drawerPane);
                DrawerLayout mDrawerLayout;
                mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
                mDrawerLayout.openDrawer(mDrawerPane);
            }
        });

        Mmenu.findItem(R.id.Share_apps).setVisible(false);
        Mmenu.findItem(R.id.Uninstall_apps).setVisible(false);
        Mmenu.findItem(R.id.Cancel_Search).setVisible(false);
        Mmenu.findItem(R.id.Search22).setVisible(true);
        Mmenu.findItem(R.id.Save_Apps).setVisible(false);

        if (SearchMode == true) {
            Mmenu.findItem(R.id.Cancel_Search).setVisible(true);
            Mmenu.findItem(R.id.Search22).setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The menu is stored before UpdateMenu is called, since UpdateMenu works through Mmenu.
        menuInflater.inflate(R.menu.apps_menu, menu);
        Mmenu = menu;
        super.onCreateOptionsMenu(menu, menuInflater);
        UpdateMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();
        // The dialog does not block, so this UpdateMenu runs before the user answers; the OK
        // handler calls UpdateMenu again once SearchMode has changed.
        if (id == R.id.Search22) {
            ShowSearchDialog();
            UpdateMenu();
        }
        // Restores the full list inside the AvocarrotInstream wrapper, as in the non-search branch
        // of onCreateView, then clears SearchMode so the menu shows Search22 again.
        if (id == R.id.Cancel_Search) {
            final GridView grid = (GridView) getActivity().findViewById(R.id.grid);
            AvocarrotInstream adapter;
            adapter = new AvocarrotInstream(new AppsListAdapter(getActivity(), Methods.UnlaunchableApps), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            adapter.setLogger(true, "ALL");
            adapter.setSandbox(false);
            adapter.setFrequency(1,8);
            grid.setAdapter(adapter);

            SearchMode = false;
            UpdateMenu();
        }


        // Every menu item is reported as handled, including ids this method does not act on.
        return true;
    }

    /**
     * Keeps the apps whose label contains strSearch, ignoring case and keeping the source order;
     * for example, "cam" matches "Camera". An empty strSearch matches every app.
     */
    private List<PackageInfo> SearchApps() {
        String appname;
        List<PackageInfo> searchResults = new ArrayList<>();
        for (int x = 0; x < Methods.UnlaunchableApps.size(); x++) {
            final PackageManager pm = getActivity().getPackageManager();
            appname = (String) Methods.UnlaunchableApps.get(x).applicationInfo.loadLabel(pm);
            if (appname.toLowerCase().contains(strSearch.toLowerCase()) || appname.toLowerCase().startsWith(strSearch.toLowerCase())) {
                searchResults.add(Methods.UnlaunchableApps.get(x));
            }
        }
        return searchResults;
    }

    private void ShowSearchDialog() {

        final EditText txtTerm = new EditText(getActivity());
        txtTerm.isFocused();

        new AlertDialog.Builder(getActivity()).setTitle("Search Apps").setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int bton) {
                // Empty input is ignored: the grid, strSearch and SearchMode are all left as they
                // were.
                if (txtTerm.getText().toString().length() > 0) {
                    strSearch = txtTerm.getText().toString();
                    final GridView grid = (GridView) getActivity().findViewById(R.id.grid);
                    AppsListAdapter adapter;
                    adapter = new AppsListAdapter(getActivity(), SearchApps());
                    grid.setAdapter(adapter);
                    // SearchMode is set after the filtered adapter is installed, so UpdateMenu
                    // then shows Cancel_Search in place of Search22.
                    SearchMode = true;
                    UpdateMenu();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int w) {
                txtTerm.clearFocus();
            }
        }).setView(txtTerm).show();

    }
}
