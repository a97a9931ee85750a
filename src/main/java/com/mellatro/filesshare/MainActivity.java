/*
 * Builds the main screen: it installs the toolbar as the action bar, creates an interstitial ad
 * and starts loading it, then attaches a three-page pager. The pager's adapter makes each tab's
 * fragment from its position. The same title array gives the page titles and the page count.
 */
package com.mellatro.filesshare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.avocarrot.androidsdk.AvocarrotInterstitial;
import com.mellatro.filesshare.Tabs.AppsTab;
import com.mellatro.filesshare.Tabs.saved_apps;
import com.mellatro.filesshare.Tabs.unlaunchabletab;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the ad is held outside the activity instance; each onCreate replaces it with a
     * new one.
     */
    public static AvocarrotInterstitial interstitialAd;
    /**
     * The order must match the switch in getItem: index 0 is Apps, 1 Saved Apps, 2 System Apps.
     * Adding a title adds a page, which falls to the default branch.
     */
    private static final String[] TabTitles = {"Apps", "Saved Apps", "System Apps"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar's own title stays hidden: the tabs write theirs into txtappname.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        interstitialAd = new AvocarrotInterstitial(this, "YOUR_AVOCARROT_API_KEY", "YOUR_AVOCARROT_PLACEMENT_KEY");
        // Loading starts before the pager exists, so it runs while the tabs are being built.
        interstitialAd.loadAd();

        // AppsTab comes first: it fills the System Apps tab's list.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for that position yet. Any position above 1 gets a System Apps tab.
                switch (position) {
                    case 0:
                        return new AppsTab();
                    case 1:
                        return new saved_apps();
                    default:
                        return new unlaunchabletab();
                }
            }

            @Override
            public int getCount() {
                return TabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TabTitles[position];
            }
        });
    }
}
