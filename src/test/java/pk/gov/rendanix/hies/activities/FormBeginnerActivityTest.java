/*
 * Checks the location gate FormBeginnerActivity puts on beginning a household form. GPS fixes
 * reach a running LocationService through the shadow LocationManager, and distance from the block
 * polygon enables or disables the proceed button. Proceeding saves an S0Model with the begin
 * location and opens ZeroSectionActivity. With no fix, a map picker takes over after
 * WAIT_TIME_MANUAL_MODE. Navigate hands the household's coordinates to a maps VIEW intent.
 * Location permissions are granted and the service is started before the activity is built.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.db;
import static pk.gov.rendanix.hies.activities.SelectHouseholdActivityTest.household;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.online.BlockBoundary;
import pk.gov.rendanix.utils.location.LocationService;

@RunWith(RobolectricTestRunner.class)
public class FormBeginnerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LocationService> locationService;
    private FormBeginnerActivity activity;

    /** Household 5 of block 400001 at 31.505, 74.3, inside the block (31.50-31.51 N, 74.29-74.31 E). */
    @Before
    public void setUp() {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
        // These limits drive the cases below: 100 m from the block edge and 50 m from the
        // household point.
        CustomApplication.updateConfigurations(conf -> {
            conf.ALLOWED_DISTANCE_FROM_BOUNDARY = 100;
            conf.ALLOWED_DISTANCE_FROM_HOUSEHOLD = 50;
        });
        household("400001", 5, 1, 1);
        BlockBoundary boundary = new BlockBoundary();
        boundary.blockCode = "400001";
        // The GeoJSON ring gives longitude before latitude and repeats its first point to close
        // the square.
        boundary.geoJson = "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":"
                + "[[[74.29,31.50],[74.31,31.50],[74.31,31.51],[74.29,31.51],[74.29,31.50]]]}}";
        db().replace(boundary);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationService = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // The FormContext names P400001 and household 5, the same keys savedHousehold uses to look
        // up the saved row.
        activity = Robolectric.buildActivity(FormBeginnerActivity.class, new Intent(app, FormBeginnerActivity.class)
                .putExtra("form_section_context", new FormContext("P400001", 5))).setup().get();
    }

    @After
    public void tearDown() {
        locationService.destroy();
    }

    private void gpsFix(double latitude, double longitude) {
        // the service takes a fix a second at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling passes the fix through the service to the activity before the caller reads the
        // button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean canProceed() {
        return activity.findViewById(R.id.btnAction).isEnabled();
    }

    private S0Model savedHousehold() {
        return db().selectRow(S0Model.class, "pcode=? AND hhno=?", new String[]{"P400001", "5"});
    }

    private void assertZeroSectionOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZeroSectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MetaManifest.getInstance().getSectionNumberFromClass(ZeroSectionActivity.class),
                (int) ((FormContext) next.getSerializableExtra("form_section_context")).getSection());
        assertEquals(0, next.getIntExtra("action_close_form_status", -1));
    }

    @Test
    public void aFixInsideOrNearTheBlockAllowsToProceedAndAFarOneDoesNot() {
        // 31.505 lies halfway between the 31.50 and 31.51 edges. The next fixes sit 0.0005 and
        // 0.02 degrees of latitude south of the 31.50 edge; at about 111 km a degree, that is
        // roughly 55 m and 2.2 km.
        gpsFix(31.505, 74.30);
        assertTrue(canProceed());
        // about 55 m south of the block, within the allowed 100 m
        gpsFix(31.4995, 74.30);
        assertTrue(canProceed());
        // about 2 km south
        gpsFix(31.48, 74.30);
        assertFalse(canProceed());
    }

    @Test
    public void proceedSavesTheHouseholdWhereItBeganAndOpensTheZeroSection() {
        // This fix lies close to the household point, so proceed is enabled and the latitude
        // 31.5052 must be stored unchanged as latBegin.
        gpsFix(31.5052, 74.3001);
        activity.findViewById(R.id.btnAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        S0Model s0 = savedHousehold();
        // An entry_status of 1 and the block code show that proceeding created the household row.
        assertEquals(1, (int) s0.entry_status);
        assertEquals("400001", s0.ebcode);
        assertEquals(31.5052, s0.latBegin, 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, s0.lpBegin);
        assertZeroSectionOpened();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoFixAfterTheWaitTheHouseholdIsLocatedOnTheMap() {
        // Idling one second past WAIT_TIME_MANUAL_MODE with no fix at all switches the activity to
        // manual mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CustomApplication.getConfigurations().WAIT_TIME_MANUAL_MODE + 1000));
        // manual mode starts at the block's centre
        assertTrue(canProceed());
        // A picked point 2 km south of the block disables proceed just as a GPS fix would, and a
        // point inside enables it again.
        activity.onGeoPointRecieved(new GeoPoint(31.48, 74.30));
        assertFalse(canProceed());
        activity.onGeoPointRecieved(new GeoPoint(31.506, 74.301));
        activity.findViewById(R.id.btnAction).performClick();

        S0Model s0 = savedHousehold();
        assertEquals(31.506, s0.latBegin, 1e-9);
        // A point chosen on the map is saved with provider "geoPicker" instead of a GPS provider.
        assertEquals("geoPicker", s0.lpBegin);
        assertZeroSectionOpened();
    }

    @Test
    public void navigateHandsTheHouseholdToTheMapsApp() {
        activity.findViewById(R.id.btnNavigate).performClick();
        // Navigation asks for confirmation first; the positive button sends the maps intent and
        // finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The destination gives latitude before longitude, the reverse of the GeoJSON order.
        assertEquals("http://maps.google.com/maps?daddr=31.505,74.3", next.getDataString());
        assertTrue(activity.isFinishing());
    }
}
