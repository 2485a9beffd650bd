/*
 * Starts LocationService in active mode, then feeds the shadowed LocationManager one GPS fix. The
 * test checks that the service keeps the fix and broadcasts it, and that isRunning follows the
 * service's create and destroy.
 */
package pk.gov.rendanix.utils.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void activeModeKeepsAndBroadcastsGpsFixes() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is built, so it sees location permission when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The mode travels as an intent extra that the service reads when the command starts.
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class,
                new Intent().putExtra(LocationService.EXTRA_MODE, LocationService.Mode.ACTIVE)).create().startCommand(0, 1);
        assertTrue(LocationService.isRunning());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        // Hands the fix to whatever listeners the service registered with the shadowed manager.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Runs the callbacks and broadcasts that the fix posted to the main looper before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(31.52, LocationService.getInstance().getLocation().getLatitude(), 1e-9);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is taken, since earlier intents may have been sent during start-up.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(LocationService.BROADCAST_ACTION_LOCATION_CHANGED, last.getAction());
        assertEquals(74.35, ((Location) last.getParcelableExtra(LocationService.BROADCAST_EXTRA_LOCATION_DATA)).getLongitude(), 1e-9);

        controller.destroy();
        // Destroying the service clears the static running flag.
        assertFalse(LocationService.isRunning());
    }
}
