/*
 * Tests the two home screens: HomeActivity's cabinet list and sign-in tip, and HomeActivity_copy's
 * locale list across a stop and a restart. Location reaches them in different ways. The first
 * reads MyApplication's static latitude and longitude, set before the screen is built. The second
 * needs a granted fine-location permission and an enabled GPS provider on the shadow
 * LocationManager.
 */
package com.pelrotix.sharebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrotix.sharebook.deposit.TelCheckActivity;
import com.pelrotix.sharebook.home.HomeActivity;
import com.pelrotix.sharebook.home.HomeActivity_copy;
import com.pelrotix.sharebook.servicemodel.CabinetsModel;
import com.pelrotix.sharebook.util.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The nearby cabinets, nearest first from the location sent; a signed-out user's tip leads to sign-in. */
    @Test
    public void listsCabinetsByDistanceAndTipLeadsToSignIn() {
        // These are set before the activity is built so the request carries this point; the
        // expected order and the 648 m distance below follow from it.
        MyApplication.setLatitude(39.99);
        MyApplication.setLongitude(116.30);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView tip = home.findViewById(R.id.tip_temp);
        // No sign-in happens in this test, so the tip shows the signed-out prompt.
        until(() -> "您还未登录，点击登录".equals(tip.getText().toString()));

        RecyclerView list = home.findViewById(R.id.list_temp0);
        List<String> ids = new ArrayList<>();
        for (Object row : data(list)) {
            ids.add(((CabinetsModel) row).getHash_id());
        }
        // Nearest first from 39.99, 116.30, so C1002 comes ahead of C1001 and C1003.
        assertEquals(Arrays.asList("C1002", "C1001", "C1003"), ids);
        // Row 0 is laid out after setup, so its view holder is not null.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("青年大学2号柜", text(first.itemView, R.id.txt_temp0));
        assertEquals("648米", text(first.itemView, R.id.txt_temp5));

        tip.performClick();
        // A signed-out user is sent to the phone check screen to sign in.
        opens(home, TelCheckActivity.class);
    }

    /** The older home screen: the locales listed once at each start; its location listener let go when it stops. */
    @Test
    public void homeCopyListsLocalesOnceEachStart() {
        // Granting the permission and enabling GPS lets the screen ask for location updates, which
        // gives the listener count after the stop its meaning.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<HomeActivity_copy> controller = Robolectric.buildActivity(HomeActivity_copy.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.list_temp0);
        until(() -> list.getAdapter() != null);
        // Kept so that, after the restart, the test can tell a newly set adapter from the old one.
        RecyclerView.Adapter first = list.getAdapter();
        assertEquals(3, first.getItemCount());

        controller.pause().stop();
        // No listener may stay registered once the screen has stopped.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
        controller.restart().resume();
        // A new adapter marks the reload; a count of 3 rather than 6 then shows the locales were
        // not added twice.
        until(() -> list.getAdapter() != first);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
