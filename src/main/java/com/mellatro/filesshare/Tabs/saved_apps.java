/*
 * Lists the .apk archives kept in the "App(apk) Share/Saved Apps" folder on external storage as a
 * grid, and lets the user install, launch, uninstall, share, look up or delete them.
 * getRecordfiles, or SearchApps while a search is active, produces a list of paths.
 * AppsListAdapter reads each archive through PackageManager to fill one cell, and the adapter is
 * usually wrapped in an AvocarrotInstream before it is set on the grid. The static SelectedPaths
 * holds the multi-selection, and UpdateMenu reads it together with the Methods flags to switch the
 * toolbar and options menu between normal, search and selection modes. UpdateMenu needs
 * onCreateOptionsMenu to have stored the menu first.
 */
package com.mellatro.filesshare.Tabs;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * No action updates an existing adapter in place. Each action that changes the files, the search
 * or the selection ends by building a new adapter from a fresh folder scan and calling setAdapter
 * again, which is also how the cell backgrounds get repainted.
 */
public class saved_apps extends Fragment {

    /**
     * The saved apk paths: getRecordfiles fills this list and the Apps tab adds the ones it saves.
     */
    public static ArrayList<String> filepaths=new ArrayList<String>();

    /**
     * Only archives whose text after the last dot, lowercased, is exactly "apk" are listed or
     * searched.
     */
    public static final List<String> FILE_EXTN = Arrays.asList("apk");

    /**
     * Paths of the cells in the multi-selection. It is static, so it outlives a recreated
     * fragment. Cell clicks, long clicks, the select-all item, the share and delete actions and
     * the toolbar icon all read or change it.
     */
    private static List<String>SelectedPaths=new ArrayList<>();

    /**
     * Last term accepted by the search dialog. SearchApps matches labels against it and it is
     * static, so it survives until the next search replaces it.
     */
    private static String strSearch="";


    /**
     * Stored by onCreateOptionsMenu. UpdateMenu shows or hides its items, so UpdateMenu must not
     * reach its selection or normal branch before this is set.
     */
    private Menu Mmenu;

    /**
     * Toolbar icon that belongs to the activity, not to this fragment's layout. UpdateMenu changes
     * its image between the menu icon and a back arrow and replaces its click listener.
     */
    ImageView imgmenu;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called, and Mmenu would never be set.
        setHasOptionsMenu(true);
        View v=inflater.inflate(R.layout.activity_saved_apps,container,false);
        try
        {
            GridView grid= (GridView) v.findViewById(R.id.gridsavedapps);

            // The adapter is built from a fresh folder scan and wrapped in the Avocarrot in-stream
            // adapter, which is what the grid receives. Any exception while building it is
            // swallowed, which leaves the grid without an adapter.
            AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            avocarrotInstream.setLogger(true, "ALL");
            avocarrotInstream.setSandbox(false);
            avocarrotInstream.setFrequency(1, 7);
            grid.setAdapter(avocarrotInstream);

        }
        catch (Exception ex)
        {

        }

        // Looked up on the activity, so the activity's view with this id must already exist when
        // the fragment view is created.
        imgmenu= (ImageView) getActivity().findViewById(R.id.imgmenu);

        return v;

    }



    /**
     * Rescans the saved folder and returns only the archive paths whose app label contains
     * strSearch, compared case-insensitively. Unlike getRecordfiles it builds a new list, so it
     * never touches the shared filepaths list. For example, the term "mail" matches a label
     * "Gmail".
     */
    private List<String> SearchApps()
    {
        List<String>matches=new ArrayList<>();
        //path of the saved apps folder
        String  filepath= Environment.getExternalStorageDirectory().getPath();
        // Folder relative to the external storage root. If it is absent, listFiles returns null
        // and the result is empty.
        File file=new File(filepath,"App(apk) Share/Saved Apps");

        File listFile[] = file.listFiles();
        matches.clear();

        // listFiles gives null while the folder does not exist yet.
        if(listFile!=null && listFile.length!=0)
        {
            for (int x = 0; x < listFile.length; x++)
            {
                // Takes everything after the last dot. A name with no dot makes lastIndexOf return
                // -1, so the whole path is compared and fails the check. "game.APK" gives "APK",
                // which lowercases to "apk" and passes.
                String extension = listFile[x].getAbsolutePath().substring(listFile[x].getAbsolutePath().lastIndexOf(".")+1, listFile[x].getAbsolutePath().length());
                if (FILE_EXTN.contains(extension.toLowerCase(Locale.getDefault())) && !filepath.contains(listFile[x].getAbsolutePath().toString()))
                {
                    PackageManager pm = getActivity().getPackageManager();
                    final PackageInfo pi = pm.getPackageArchiveInfo(listFile[x].getAbsolutePath().toString(), 0);
                    // A corrupt or partly written archive has no label to match.
                    if(pi==null)
                        continue;
                    // loadLabel reads resources through these source paths. Pointing both at the
                    // archive lets the label come from a file that is not installed.
                    pi.applicationInfo.sourceDir = listFile[x].getAbsolutePath().toString();
                    pi.applicationInfo.publicSourceDir = listFile[x].getAbsolutePath().toString();

                    // loadLabel returns a CharSequence. The cast assumes it is a String, and
                    // nothing here catches a ClassCastException.
                    String appname = (String) pi.applicationInfo.loadLabel(pm);

                    // Any label containing the lowercased term passes. An empty term would match
                    // every archive, but SearchSavedApps only stores a non-empty one.
                    if(appname.toLowerCase().contains(strSearch.toLowerCase()) ||appname.toLowerCase().startsWith(strSearch.toLowerCase()))
                    matches.add(listFile[x].getAbsolutePath().toString());

                }

            }

        }
        return matches;
    }



    //list the saved apk files
    private List<String> getRecordfiles()
    {
        //path of the saved apps folder
        String  filepath= Environment.getExternalStorageDirectory().getPath();
        File file=new File(filepath,"App(apk) Share/Saved Apps");
        // getRecordfiles clears and refills the one static list and returns that same object. Any
        // adapter built from an earlier result shares it, so a later scan also changes that
        // adapter's items.
        filepaths.clear();

        File listFile[] = file.listFiles();

        if(listFile!=null && listFile.length!=0)
        {
            for (int x = 0; x < listFile.length; x++)
            {
                // Same extension test as in SearchApps. Every file that passes is listed without
                // reading the archive, so unreadable archives still appear as blank cells.
                String extension = listFile[x].getAbsolutePath().substring(listFile[x].getAbsolutePath().lastIndexOf(".")+1, listFile[x].getAbsolutePath().length());
                if (FILE_EXTN.contains(extension.toLowerCase(Locale.getDefault())) && !filepath.contains(listFile[x].getAbsolutePath().toString()))
                {
                    filepaths.add(listFile[x].getAbsolutePath().toString());
                }

            }

        }

        // Returns the shared static list itself, not a copy.
        return filepaths;
    }


    /**
     * Grid adapter over archive paths. It extends ArrayAdapter but passes no items to it, and
     * count and views come only from the items list, so the parent's own item list stays empty.
     */
    private class AppsListAdapter extends ArrayAdapter<PackageInfo>
    {
        LayoutInflater inflater;
        List<String> items;
        PackageManager pm;
        private AppsListAdapter(Context context, List<String> items) {
            // Resource id 0 is passed because getView inflates its own layout and never relies on
            // the parent's view creation.
            super(context, 0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.pm = context.getPackageManager();
            // Sized from the list once here, so the array does not follow later changes to a
            // shared items list.
            itemChecked = new boolean[items.size()];
        }

        @Override
        public int getCount() {
            // Overridden because the parent ArrayAdapter holds no items; without this the grid
            // would report zero cells.
            return items.size();
        }
        boolean[] itemChecked;

        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }


        };


        @Override
        public View getView(final int position, View convertview, ViewGroup parent)
        {
            // Reuses a recycled cell when the grid offers one. Every field is reset or refilled
            // below because a recycled view still shows the last row it was bound to.
            if(convertview==null) {
                convertview = inflater.inflate(R.layout.saved_appsgrid, null);
            }

            TextView txtname=(TextView) convertview.findViewById(R.id.appName);
            TextView vername=(TextView) convertview.findViewById(R.id.Versionname);
            TextView txtsize=(TextView) convertview.findViewById(R.id.txtsize);
            TextView txtInstall=(TextView) convertview.findViewById(R.id.txtinstall);
            ImageView menu=(ImageView) convertview.findViewById(R.id.imgicon);

            String packname="";
            final ImageView imageView = (ImageView) convertview.findViewById(R.id.appIcon);

            final RelativeLayout relativeLayout=(RelativeLayout) convertview.findViewById(R.id.relativeLayoutgrid);
            // Background is chosen from the static selection on each bind, so the highlight
            // follows the path rather than the recycled view.
            if(SelectedPaths.contains(items.get(position)))
            {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));

            }
            else
            {
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
            }
            // A recycled cell must not keep the previous archive's name, version, size and icon
            // when this archive can't be read.
            txtname.setText("");
            vername.setText("");
            txtsize.setText("");
            imageView.setImageDrawable(null);
            try
            {
                String apkfilepath;

                apkfilepath = items.get(position);


                PackageManager pm = getActivity().getPackageManager();
                // getPackageArchiveInfo parses the file directly. If it cannot, pi is null and the
                // resulting exception is caught below, leaving the cleared fields blank and
                // packname empty.
                PackageInfo pi = pm.getPackageArchiveInfo(apkfilepath, 0);
                pi.applicationInfo.sourceDir = apkfilepath;
                pi.applicationInfo.publicSourceDir = apkfilepath;
                // The icon is loaded after the source paths point at the archive, for the same
                // reason as the label in SearchApps.
                Drawable appicon = pi.applicationInfo.loadIcon(pm);

                txtname.setText((String) pi.applicationInfo.loadLabel(pm));
                packname = pi.packageName;

                String vname = pi.versionName;

                // Long version names are shortened to their first 8 characters plus "...". For
                // example, "1.2.3-beta-45" has 13 characters and becomes "Version  1.2.3-be...". A
                // null versionName throws here, the catch ends the block, and the size and icon
                // stay blank.
                if (vname.length() >= 10) {
                    vname = vname.substring(0, 8) + "...";
                }
                vname = "Version  " + vname;

                vername.setText(vname);

                // A new AppsTab instance is created only to reach its byte-size formatting method.
                AppsTab tab = new AppsTab();

                // The size is read from this row's own file, which in search mode is not the folder
                // list's file at the same position.
                txtsize.setText("size : " + tab.filesizefrombytes(new File(items.get(position).toString()).length()));
                imageView.setImageDrawable(appicon);
            }
            catch(Exception ex)
            {

            }
            // Copied into a final local because the anonymous click listeners below can only
            // capture effectively final variables. It stays "" when the archive could not be read.
            final String finalPackname = packname;

            try
            {
                PackageManager pm = getActivity().getPackageManager();
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, which also happens for the empty name left by an unreadable archive.
                // The label therefore reads "Installed" only when the same package name is found
                // on the device.
                pm.getApplicationInfo(finalPackname, 0);
                txtInstall.setText("Installed");
            }
            catch (PackageManager.NameNotFoundException e)
            {
                txtInstall.setText("Not Installed");
            }

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {

                    // Only a mounted external storage state allows the per-app menu; any other
                    // state goes to the "storage is in use" dialog below.
                    Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                    if (isSDPresent) {
                        // isNotInstalled stays true only when getApplicationInfo throws. That case
                        // gets the menu with Install; installed packages get Launch, Uninstall and
                        // Details instead.
                        boolean isNotInstalled=true;
                        try
                        {
                            PackageManager pm = getActivity().getPackageManager();
                            // The install check runs again at click time rather than reusing the
                            // label set during binding, so an app installed or removed since the
                            // cell was drawn gets the matching menu.
                            pm.getApplicationInfo(finalPackname, 0);
                            isNotInstalled=false;
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {

                        }

                        if(isNotInstalled) {

                            // Menu for an archive whose package is not installed: store page,
                            // delete, share link, install and share the .apk file.
                            PopupMenu popupMenu = new PopupMenu(getContext(), v) {
                                @Override
                                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.market:
                                            LaunchStore(finalPackname);
                                            return true;
                                        case R.id.Delete:
                                            // Deletion runs only after the Yes button.
                                            // DeleteRecursive then rebuilds the grid itself when
                                            // the file is gone.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle("Delete");
                                            builder.create();
                                            builder.setCancelable(false)
                                                    .setMessage("Are you sure you want to delete saved ")
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            DeleteRecursive( new File(items.get(position).toString()));
                                                        }
                                                    })
                                                    .setNegativeButton("No", null).setCancelable(false)
                                                    .show();
                                            return true;
                                        case R.id.Share_Link:

                                            // The link text uses whatever label the cell currently
                                            // shows. For an unreadable archive that is an empty
                                            // name and an empty package.
                                            Share_link(txtname.getText().toString(), finalPackname);
                                            return true;
                                        case R.id.Install:
                                            Install_App(items.get(position).toString());
                                            return true;
                                        case R.id.share_Apk:
                                            AdvancedShareone(items.get(position).toString());
                                            return true;
                                        default:
                                            return super.onMenuItemSelected(menu, item);
                                    }
                                }
                            };
                            // The switch above handles the item ids from this menu resource; any
                            // other id falls back to the default handling.
                            popupMenu.inflate(R.menu.saved_appsmenu);
                            popupMenu.show();
                        }

                        else
                        {
                            // Menu for an installed package: launch, uninstall, store page, app
                            // details, delete the archive, share a link, and share the .apk file.
                            PopupMenu popupMenu=new PopupMenu(getContext(),v) {
                                @Override
                                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                    switch (item.getItemId())
                                    {
                                        case  R.id.Luanch:
                                            Open_App(finalPackname);
                                            return true;
                                        case  R.id.Uninstall:
                                            UninstallApp(finalPackname);
                                            return true;
                                        case R.id.market:
                                            LaunchStore(finalPackname);
                                            return true;
                                        case R.id.Details:
                                            AppInfo(finalPackname);
                                            return true;
                                        case R.id.Delete:
                                            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                                            builder.setTitle("Delete");
                                            builder.create();
                                            builder.setCancelable(false)
                                                    .setMessage("Are you sure you want to delete saved ")
                                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            DeleteRecursive( new File(items.get(position).toString()));
                                                        }
                                                    })
                                                    .setNegativeButton("No", null).setCancelable(false)
                                                    .show();
                                            return true;
                                        case R.id.Share_Link:

                                            Share_link(txtname.getText().toString(),finalPackname);
                                            return  true;

                                        case R.id.share_Apk:
                                            AdvancedShareone(items.get(position).toString());
                                            return true;
                                        default:
                                            return super.onMenuItemSelected(menu, item);
                                    }
                                }
                            };
                            // A separate menu resource is used for installed apps, so the two
                            // switch statements handle different sets of ids.
                            popupMenu.inflate(R.menu.installed_apps_menu);
                            popupMenu.show();
                        }


                    }
                    else
                    {
                        // Shown instead of any menu while external storage is not mounted.
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setTitle("Can't Perform this Function");
                        builder.setCancelable(false)
                                .setMessage("Your storage is in use")
                                .setPositiveButton("OK",null)
                                .show();
                    }
                }
            });


            // A plain tap behaves in two ways. While a selection exists it toggles this path, and
            // otherwise it opens the same popup menu as the cell's menu icon.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selection mode. The tap adds or removes this path, repaints only this cell,
                    // and UpdateMenu refreshes the title count and menu items.
                    if(SelectedPaths.size()>0)
                    {
                        if(SelectedPaths.contains(items.get(position)))
                        {
                            SelectedPaths.remove(items.get(position));
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));

                        }
                        else
                        {
                            SelectedPaths.add(items.get(position));
                            relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));

                        }

                        UpdateMenu();
                    }
                    else
                    {
                        // callOnClick exists only from API 15, which is ICE_CREAM_SANDWICH_MR1. On
                        // those devices the tap just reuses the icon's listener.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            menu.callOnClick();
                        }
                        else
                        {
                            // On older APIs the icon listener's logic is repeated inline, with the
                            // same storage check, install check and two popup menus.
                            Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                            if (isSDPresent) {
                                boolean isNotInstalled=true;
                                try
                                {
                                    PackageManager pm = getActivity().getPackageManager();
                                    pm.getApplicationInfo(finalPackname, 0);
                                    isNotInstalled=false;
                                }
                                catch (PackageManager.NameNotFoundException e)
                                {

                                }

                                if(isNotInstalled) {

                                    PopupMenu popupMenu = new PopupMenu(getContext(), v) {
                                        @Override
                                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                            switch (item.getItemId()) {
                                                case R.id.market:
                                                    LaunchStore(finalPackname);
                                                    return true;
                                                case R.id.Delete:
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                    builder.setTitle("Delete");
                                                    builder.create();
                                                    builder.setCancelable(false)
                                                            .setMessage("Are you sure you want to delete saved ")
                                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    DeleteRecursive( new File(items.get(position).toString()));
                                                                }
                                                            })
                                                            .setNegativeButton("No", null).setCancelable(false)
                                                            .show();
                                                    return true;
                                                case R.id.Share_Link:

                                                    Share_link(txtname.getText().toString(), finalPackname);
                                                    return true;
                                                case R.id.Install:
                                                    Install_App(items.get(position).toString());
                                                    return true;
                                                case R.id.share_Apk:
                                                    AdvancedShareone(items.get(position).toString());
                                                    return true;
                                                default:
                                                    return super.onMenuItemSelected(menu, item);
                                            }
                                        }
                                    };
                                    popupMenu.inflate(R.menu.saved_appsmenu);
                                    popupMenu.show();
                                }

                                else
                                {
                                    PopupMenu popupMenu=new PopupMenu(getContext(),v) {
                                        @Override
                                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                            switch (item.getItemId())
                                            {
                                                case  R.id.Luanch:
                                                    Open_App(finalPackname);
                                                    return true;
                                                case  R.id.Uninstall:
                                                    UninstallApp(finalPackname);
                                                    return true;
                                                case R.id.market:
                                                    LaunchStore(finalPackname);
                                                    return true;
                                                case R.id.Details:
                                                    AppInfo(finalPackname);
                                                    return true;
                                                case R.id.Delete:
                                                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                                                    builder.setTitle("Delete");
                                                    builder.create();
                                                    builder.setCancelable(false)
                                                            .setMessage("Are you sure you want to delete saved ")
                                                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    DeleteRecursive( new File(items.get(position).toString()));
                                                                }
                                                            })
                                                            .setNegativeButton("No", null).setCancelable(false)
                                                            .show();
                                                    return true;
                                                case R.id.Share_Link:

                                                    Share_link(txtname.getText().toString(),finalPackname);
                                                    return  true;

                                                case R.id.share_Apk:
                                                    AdvancedShareone(items.get(position).toString());
                                                    return true;
                                                default:
                                                    return super.onMenuItemSelected(menu, item);
                                            }
                                        }
                                    };
                                    popupMenu.inflate(R.menu.installed_apps_menu);
                                    popupMenu.show();
                                }




                            }
                        }
                    }
                }
            });

            // A long press toggles this path in or out of the selection whether or not a selection
            // already exists, so it is the way into selection mode.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(SelectedPaths.contains(items.get(position)))
                    {
                        SelectedPaths.remove(items.get(position));
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.PureWhite));
                        UpdateMenu();
                    }
                    else
                    {
                        SelectedPaths.add(items.get(position));
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.SelectedApp));
                        UpdateMenu();
                    }

                    // Returning true consumes the long press, so no ordinary click follows and
                    // undoes the toggle.
                    return true;
                }
            });


            return convertview;
        }

    }

    public void LaunchStore(String packageName)
    {

        final Uri uri = Uri.parse("market://details?id=" + packageName);
        final Intent goTomarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goTomarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();
        }

    }

    private void Open_App(String packageName)
    {
        // getLaunchIntentForPackage gives null for a package with no launcher activity, and in
        // that case nothing happens.
        Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        if (LaunchIntent != null) {
            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(LaunchIntent);
        }
    }



    /**
     * Sends one plain-text message with a Play Store link to the given package followed by a link
     * to this app's own store page, through the system chooser.
     */
    private void Share_link(String appname,String packageName)
    {

        String shareBody = "Try "+appname+" App for Android use link below to install \n\n https://play.google.com/store/apps/details?id="+packageName+"\n\n\n This Information was generated using App(Apk) Share:\n\n" +
                "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appname);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));

    }


    /**
     * ACTION_DELETE with a package: URI asks the system to uninstall that package; the user
     * confirms in the system dialog.
     */
    private void UninstallApp(String strpack)
    {
        //Uninstall
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + strpack));
        startActivity(intent);
    }

    private void AppInfo(String packageName)
    {
        //app info screen
        try {
            // Opens the system details screen for the package. If no activity handles it, the
            // catch opens the list of all applications with the same package URI.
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
     * Shares one archive file. ACTION_SEND_MULTIPLE is used even for a single file, so the file
     * goes in a one-element EXTRA_STREAM list.
     */
    public void AdvancedShareone(String strpath) {
        ArrayList<Uri> uris = new ArrayList<>();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/vnd.android.package-archive");
        // Queried first so the chooser is opened only when some app can receive archive files;
        // with no such app the method does nothing.
        List<ResolveInfo> AppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        if (AppsList.size()>0) {


            final File file;

            file = new File(strpath);
            uris.add(Uri.fromFile(file));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, "Share with"));
        }

    }

    /**
     * Deletes a file, or a folder with all its contents, then confirms and reloads the grid when
     * the path is gone. Any exception is swallowed, so a failure inside shows nothing.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        try
        {
            // Children are removed before their folder because File.delete does not remove a
            // folder that still has contents.
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteRecursive(child);

            fileOrDirectory.delete();

            // Success is judged by whether the path still exists, not by the return value of
            // delete.
            if(!fileOrDirectory.exists())
            {
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("Deleted");
                builder.create();
                builder.setCancelable(false)
                        .setMessage("App is successfully deleted")
                        .setPositiveButton("ok",null)
                        .setCancelable(false)
                        .show();

                //relod the listview again
                GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);
                // Reload from a fresh scan, so the removed archive drops out of the grid and the
                // shared filepaths list.
                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotInstream.setLogger(true, "ALL");
                avocarrotInstream.setSandbox(false);
                avocarrotInstream.setFrequency(1, 7);
                grid.setAdapter(avocarrotInstream);


            }
            else
            {
                Toast.makeText(getActivity(),"An error has occured when trying to delete a file , please try again",Toast.LENGTH_LONG).show();
            }

        }
        catch(Exception ex)
        {

        }
    }



    /**
     * Inflates the options menu and applies the current mode right away, so the visible items
     * match the selection and search state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.save_mainmenu, menu);
        // Must be stored before UpdateMenu runs, because UpdateMenu reads items from it.
        Mmenu=menu;

        super.onCreateOptionsMenu(menu, inflater);
       UpdateMenu();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each id is checked in its own if and all paths return true, so a selected item is always
        // reported as handled here.
        int id = item.getItemId();

        // Selects every archive shown. With no search active that is every archive in the folder;
        // in search mode it is only the current matches.
        if(id==R.id.Uninstall_apps2)
        {
            if(!Methods.InSearchModeSaved)
            {
                SelectedPaths.clear();
                for(int x=0;x<getRecordfiles().size();x++)
                {
                    SelectedPaths.add(getRecordfiles().get(x));

                }

                // Rebuilt without the Avocarrot wrapper so every cell repaints with the selected
                // background.
                GridView grid = (GridView) getActivity().findViewById(R.id.gridsavedapps);
                AppsListAdapter adap = new AppsListAdapter(getActivity(), getRecordfiles());
                grid.setAdapter(adap);
                UpdateMenu();
            }
            else
            {
                // In search mode the selection is filled from the search results, and the grid
                // keeps showing only those results.
                SelectedPaths.clear();
                for(int x=0;x<SearchApps().size();x++)
                {
                    SelectedPaths.add(SearchApps().get(x));

                }

                GridView grid = (GridView) getActivity().findViewById(R.id.gridsavedapps);
                AppsListAdapter adap = new AppsListAdapter(getActivity(), SearchApps());
                grid.setAdapter(adap);
                UpdateMenu();
            }
        }

        if(id==R.id.Share_apps)
        {
            // The fragment's root view is registered and opened as a context menu, so
            // onCreateContextMenu supplies the two share choices.
            registerForContextMenu(getView());
            getActivity().openContextMenu(getView());
        }

        if(id==R.id.Uninstall_apps)
        {
            // Asks for confirmation, then deletes every path in SelectedPaths.
            DeleteFiles();
        }

        if(id==R.id.Search22)
        {
            SearchSavedApps();
        }

        // Leaves search mode. The flag is cleared before UpdateMenu so the normal-mode items are
        // shown, and the grid is rebuilt from the full folder scan.
        if(id==R.id.Cancel_Search)
        {
            Methods.InSearchModeSaved=false;
            UpdateMenu();

            GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);

            AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            avocarrotInstream.setLogger(true, "ALL");
            avocarrotInstream.setSandbox(false);
            avocarrotInstream.setFrequency(1, 7);
            grid.setAdapter(avocarrotInstream);
        }


        return true;
    }

    /**
     * Opens the archive through ACTION_VIEW with the package-archive MIME type and a file: URI.
     * Any exception, such as no handler, shows its message in a toast.
     */
    private void Install_App(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse("file:" + path), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Applies the current mode to the options menu, the toolbar title, the search field and the
     * toolbar icon. Callers run it after every change to the selection or the search flag.
     */
    private void UpdateMenu()
    {

        // When the Methods flag is set, the grid is rebuilt from a fresh scan and the flag is
        // cleared, so the rebuild happens once per setting of the flag.
        if(Methods.isSavedEmpty)
        {
            GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);
            AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            avocarrotInstream.setLogger(true, "ALL");
            avocarrotInstream.setSandbox(false);
            avocarrotInstream.setFrequency(1, 7);
            grid.setAdapter(avocarrotInstream);

            Methods.isSavedEmpty=false;
        }

        // Replaced on every call. In selection mode the icon clears the selection and rebuilds the
        // grid; otherwise it opens the navigation drawer.
        imgmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SelectedPaths.size()>0)
                {
                    imgmenu.setImageResource(R.drawable.men);
                    // The selection is cleared before UpdateMenu, so the recursive call takes the
                    // non-selection branch and restores the menu icon.
                    SelectedPaths.clear();
                    UpdateMenu();
                    if(!Methods.InSearchModeSaved)
                    {

                        GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);
                        AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                        avocarrotInstream.setLogger(true, "ALL");
                        avocarrotInstream.setSandbox(false);
                        avocarrotInstream.setFrequency(1, 7);
                        grid.setAdapter(avocarrotInstream);

                    }
                    else
                    {

                        GridView grid = (GridView) getActivity().findViewById(R.id.gridsavedapps);
                        // In search mode the grid is rebuilt from the current search results,
                        // without the Avocarrot wrapper, so the search stays in effect.
                        AppsListAdapter adap = new AppsListAdapter(getActivity(), SearchApps());
                        grid.setAdapter(adap);

                    }


                }
                else
                {
                    RelativeLayout mDrawerPane = (RelativeLayout) getActivity().findViewById(R.id.drawerPane);
                    DrawerLayout mDrawerLayout=(DrawerLayout) getActivity().findViewById(R.id.drawerLayout);
                    mDrawerLayout.openDrawer(mDrawerPane);
                }
            }
        });

        Methods.TabCount=1;

        // Selection mode shows the share, delete and select-all items, hides both search items,
        // hides the search field and swaps the icon to a back arrow.
        if(SelectedPaths.size()>0)
        {


            Mmenu.findItem(R.id.Share_apps).setVisible(true);
            Mmenu.findItem(R.id.Uninstall_apps).setVisible(true);
            Mmenu.findItem(R.id.Uninstall_apps2).setVisible(true);
            Mmenu.findItem(R.id.Cancel_Search).setVisible(false);
            Mmenu.findItem(R.id.Search22).setVisible(false);

            EditText txtSearch= (EditText) getActivity().findViewById(R.id.txtSearch);

            imgmenu= (ImageView) getActivity().findViewById(R.id.imgmenu);
            imgmenu.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

            txtSearch.setVisibility(View.INVISIBLE);
            // If the keyboard is up, toggleSoftInput is used to close it, since the search field
            // has just been hidden.
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            if((inputManager.isAcceptingText()))
            {
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }


            TextView txtappne= (TextView) getActivity().findViewById(R.id.txtappname);

            // Singular title for one selected app; otherwise the count is used, as in "3 Apps
            // Selected".
            if(SelectedPaths.size()==1)
            {
                txtappne.setText("1 App Selected");
            }
            else
            {
                txtappne.setText(SelectedPaths.size()+" Apps Selected");
            }

        }
        else
        {
            // Search mode with no selection shows only Cancel_Search. This branch also checks that
            // the menu exists, so it runs safely before onCreateOptionsMenu.
            if(Methods.InSearchModeSaved&& Mmenu!=null)
            {
                TextView txtappne= (TextView) getActivity().findViewById(R.id.txtappname);
                txtappne.setText("App Share");
                Mmenu.findItem(R.id.Cancel_Search).setVisible(true);
                Mmenu.findItem(R.id.Search22).setVisible(false);
                Mmenu.findItem(R.id.Share_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps2).setVisible(false);
                EditText txtSearch= (EditText) getActivity().findViewById(R.id.txtSearch);
                txtSearch.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Normal mode shows only the search item and resets the title and icon.
                Mmenu.findItem(R.id.Search22).setVisible(true);
                Mmenu.findItem(R.id.Cancel_Search).setVisible(false);
                Mmenu.findItem(R.id.Share_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps).setVisible(false);
                Mmenu.findItem(R.id.Uninstall_apps2).setVisible(false);
                TextView txtappne= (TextView) getActivity().findViewById(R.id.txtappname);
                txtappne.setText("App Share");
                EditText txtSearch= (EditText) getActivity().findViewById(R.id.txtSearch);
                txtSearch.setVisibility(View.INVISIBLE);
            }

            imgmenu= (ImageView) getActivity().findViewById(R.id.imgmenu);
            imgmenu.setImageResource(R.drawable.men);

        }

    }

    public void Share_Apps()
    {

        if(SelectedPaths.size()>0)
        {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("application/vnd.android.package-archive");

            // The intent's action and type are set before this query, so it finds only activities
            // that accept several archive files at once.
            List<ResolveInfo> AppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (AppsList.size() > 0)
            {
                for(int x=0;x<SelectedPaths.size();x++)
                {
                    File file = new File(SelectedPaths.get(x));
                    uris.add(Uri.fromFile(file));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        }
        else
        {
            Toast.makeText(getActivity(), "You must at least select one application in order to send", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the two share choices opened from the options menu. The item ids 8 and 2 are the
     * values that onContextItemSelected compares against.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose Share Type");
        menu.add(0, 8, 0, "Share (Play Store Link)");
        menu.add(0, 2, 0, "Share(.apk files)");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Play Store link sharing. The selection is cleared and the grid rebuilt afterwards; any
        // exception, such as from an unreadable archive, is shown in a toast instead.
        if(item.getItemId()==8)
        {

            try
            {
                Share_links();
                SelectedPaths.clear();
                UpdateMenu();
                GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);

                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                avocarrotInstream.setLogger(true, "ALL");
                avocarrotInstream.setSandbox(false);
                avocarrotInstream.setFrequency(1, 7);
                grid.setAdapter(avocarrotInstream);
            }
            catch(Exception ex)
            {
                Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

        // Archive-file sharing. Afterwards the selection is cleared, the menu reset and the grid
        // rebuilt from the full folder scan.
        if(item.getItemId()==2)
        {
            Share_Apps();
            SelectedPaths.clear();
            UpdateMenu();

            GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);

            AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
            avocarrotInstream.setLogger(true, "ALL");
            avocarrotInstream.setSandbox(false);
            avocarrotInstream.setFrequency(1, 7);
            grid.setAdapter(avocarrotInstream);

        }
        // The superclass result is returned even for the two handled ids.
        return super.onContextItemSelected(item);
    }


    /**
     * Builds one text message with a "Try ... App" line and a store link for each selected
     * archive, followed by a link to this app, and sends it through the chooser.
     */
    private void Share_links()
    {
        String shareBody="";
        for(int x=0;x<SelectedPaths.size();x++)
        {
            PackageManager pm = getActivity().getPackageManager();
            // An archive that cannot be parsed makes getPackageArchiveInfo return null. The
            // exception that follows stops the whole message and reaches the catch in
            // onContextItemSelected.
            PackageInfo pi = pm.getPackageArchiveInfo(SelectedPaths.get(x), 0);
            pi.applicationInfo.sourceDir = SelectedPaths.get(x);
            pi.applicationInfo.publicSourceDir = SelectedPaths.get(x);
            String packageName = pi.packageName;
            String appname = (String) pi.applicationInfo.loadLabel(pm);
            shareBody += "Try "+appname+" App for Android use link below to install \n" +
                    " https://play.google.com/store/apps/details?id="+packageName+"\n\n";
        }

        // The footer is appended once after all per-app entries.
        shareBody+="\n\n\n This Information was generated using App(Apk) Share:\n\n" +
                "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App(.apk) Share");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public String getFilename(String path)
    {
        // Takes the text after the last "/" and cuts the last three characters from the end of the
        // path.
        int index=path.lastIndexOf("/");
        String filename=path.substring(index+1,path.length()-3);
        return filename;
    }


    /**
     * Confirms with the selection count, then deletes each selected path on a worker thread behind
     * a spinner. When the spinner is dismissed it reports the count, clears the selection and
     * reloads the grid.
     */
    public void DeleteFiles()
    {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Delete");
        builder1.setCancelable(false);
        builder1.setMessage("Are you sure you want to delete " + SelectedPaths.size() + " selected saved apps?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Not cancelable by a touch or by back, so the user waits until the worker
                        // dismisses it.
                        final ProgressDialog dialog	=new ProgressDialog(getActivity());
                        dialog.setIndeterminate(false);
                        dialog.setMessage("Deleting " + SelectedPaths.size() + " Saved Apps...please wait");
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        dialog.show();
                        // A one-element array because the anonymous Runnable can only capture
                        // final locals, yet it must increment the count. The dismiss listener
                        // later reads the same element.
                        final int[] deleted={0};

                        // Deletion runs off the UI thread so the spinner can keep drawing while
                        // files are removed.
                        Thread thread=new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Deletion runs off the UI thread. A failure on one path is
                                // not counted, and the loop moves on to the next path.
                                for (int x = 0; x < SelectedPaths.size(); x++) {
                                    try {
                                        File fileOrDirectory = new File(SelectedPaths.get(x));

                                        if (fileOrDirectory.isDirectory())
                                            for (File child : fileOrDirectory.listFiles())
                                                DeleteRecursive(child);

                                        // Only paths whose own delete call succeeds add to the
                                        // count shown afterwards.
                                        if (fileOrDirectory.delete())
                                            deleted[0]++;

                                    } catch (Exception ex) {

                                    }

                                    // The spinner is dismissed only after the last index has been
                                    // handled, and that dismissal is what triggers the summary and
                                    // reload.
                                    if(x==SelectedPaths.size()-1)
                                    {
                                        dialog.dismiss();
                                    }


                                }
                            }
                        });
                        thread.start();

                        // Runs when the worker dismisses the spinner. It shows how many archives
                        // were removed, then clears the selection before reloading and calling
                        // UpdateMenu, so the menu goes back to normal mode.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AlertDialog.Builder builder2=new AlertDialog.Builder(getActivity());
                                builder2.setTitle("Successfully");
                                builder2.setCancelable(false)
                                        .setMessage(deleted[0]+" Saved Apps are successfully Deleted")
                                        .setPositiveButton("OK",null).show();
                                SelectedPaths.clear();
                                GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);
                                AvocarrotInstream avocarrotInstream = new AvocarrotInstream(new AppsListAdapter(getActivity(),  getRecordfiles()), getActivity(), "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
                                avocarrotInstream.setLogger(true, "ALL");
                                avocarrotInstream.setSandbox(false);
                                avocarrotInstream.setFrequency(1, 7);
                                grid.setAdapter(avocarrotInstream);
                                UpdateMenu();
                            }
                        });

                    }
                })
                .setNegativeButton("No", null)
                .show();

    }



    /**
     * Public reload of the full folder list, using the plain adapter without the Avocarrot
     * wrapper.
     */
    public void Refresh_SavedApps()
    {
        GridView grid= (GridView) getActivity().findViewById(R.id.gridsavedapps);
        AppsListAdapter adap = new AppsListAdapter(getActivity(),  getRecordfiles());
        grid.setAdapter(adap);
    }

    /**
     * Asks for a search term in a dialog. OK with non-empty text starts search mode; the second
     * setNegativeButton call replaces the first, so Cancel only clears the field's focus.
     */
    private void SearchSavedApps()
    {
        final EditText txtTerm=new EditText(getActivity());
        txtTerm.isFocused();
        new AlertDialog.Builder(getActivity())
                .setTitle("Search Apps")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                        // Empty input does nothing, so strSearch and the current mode stay as they
                        // were.
                        if(txtTerm.getText().toString().length()>0) {
                            strSearch = txtTerm.getText().toString();
                            GridView grid = (GridView) getActivity().findViewById(R.id.gridsavedapps);
                            AppsListAdapter adap = new AppsListAdapter(getActivity(), SearchApps());
                            grid.setAdapter(adap);
                            // The flag is set after the grid shows the results and before
                            // UpdateMenu, so UpdateMenu switches the menu to search mode.
                            Methods.InSearchModeSaved = true;
                            UpdateMenu();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        txtTerm.clearFocus();
                    }
                })
                //setView allows you to set the view...this case its the edittext
                .setView(txtTerm).show();

    }



}
