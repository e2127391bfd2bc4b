/*
 * Starts ProtonActivity under Robolectric and checks the launcher's layout: three pager pages, a
 * drawer menu that holds the measurements item, and the ProtonMobile title.
 */
package com.fennetor.proton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtonActivityTest {

    @Test
    public void appStartsOnTheLauncherWithItsThreePagesAndDrawer() {
        // setupActivity takes the activity through create, start and resume, so the pager adapter
        // and the drawer menu exist before they are read.
        ProtonActivity activity = Robolectric.setupActivity(ProtonActivity.class);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(nav.getMenu().findItem(R.id.nav_meas));
        assertEquals("ProtonMobile", activity.getTitle().toString());
    }
}
