/*
 * Robolectric test of the household map screen. It writes three households with
 * SelectHouseholdActivityTest's helper, builds the screen, and checks the markers, the count
 * label, one marker's info bubble and the navigate action. setUp starts each test from
 * SelectHouseholdActivityTest.loginWithNoHouseholds, so only the rows written here exist.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.household;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.hies.R;

@RunWith(RobolectricTestRunner.class)
public class GeoMapActivityTest {

    @Before
    public void setUp() {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
    }

    @Test
    public void showsTheActiveHouseholdsWithTheirBubblesAndNavigates() {
        household("300001", 1, 1, 1);
        household("300001", 2, 1, 1);
        household("300001", 3, 0, 1);
        GeoMapActivity activity = Robolectric.buildActivity(GeoMapActivity.class).setup().get();
        MapView map = activity.findViewById(R.id.onlineMap);
        // The map is built with its data connection turned off, so no tiles are fetched.
        assertFalse(map.useDataConnection());

        List<Marker> markers = new ArrayList<>();
        // Only Marker overlays are counted; any other overlay on the map is skipped.
        for (Overlay overlay : map.getOverlays())
            if (overlay instanceof Marker) markers.add((Marker) overlay);
        // Three households give two markers: the one written with 0 as its third argument is not
        // drawn, and the label counts only the drawn ones.
        assertEquals(2, markers.size());
        assertEquals("2 households", ((TextView) activity.findViewById(R.id.tv_household)).getText().toString());

        // The second marker is expected to be household 2, as the bubble texts below check.
        Marker second = markers.get(1);
        second.showInfoWindow();
        View bubble = second.getInfoWindow().getView();
        assertEquals("Head 2", ((TextView) bubble.findViewById(R.id.td_name)).getText().toString());
        assertEquals("HH-2", ((TextView) bubble.findViewById(R.id.td_hh)).getText().toString());
        assertEquals("Geo-tagged with GPS (Auto)", ((TextView) bubble.findViewById(R.id.td_geo_method)).getText().toString());

        // Navigate first asks for confirmation. The positive button accepts it, and idling the
        // main looper runs the posted work before the started intent is read.
        bubble.findViewById(R.id.btnNavigate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A view intent for directions to the household's coordinates. After it, the bubble is
        // closed and the map screen is finishing.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://maps.google.com/maps?daddr=31.502,74.3", next.getDataString());
        assertFalse(second.isInfoWindowShown());
        assertTrue(activity.isFinishing());
    }
}
