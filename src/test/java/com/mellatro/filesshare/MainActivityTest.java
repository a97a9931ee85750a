/*
 * Starts the activity on the standard device state and checks the pager's three pages and the
 * third page's title. It checks that the first fragment is the Apps tab, and that its grid lists
 * App Share, Notes and Chat in that order. Sync Service is a system package with no launch intent
 * and does not appear.
 */
package com.mellatro.filesshare;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.mellatro.filesshare.Tabs.AppsTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void startShowsThreeTabsAndTheLaunchableApps() {
        MainActivity activity = Device.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("System Apps", pager.getAdapter().getPageTitle(2));
        assertEquals(AppsTab.class, activity.getSupportFragmentManager().getFragments().get(0).getClass());
        assertEquals(Arrays.asList("App Share", "Notes", "Chat"), Device.labels((GridView) activity.findViewById(R.id.grid)));
    }
}
