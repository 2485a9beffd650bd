/*
 * Robolectric tests of the household closing screen, built on FormMenuActivityTest's helpers. Each
 * test logs in, writes the section rows its case needs and feeds a GPS fix through the shadow
 * LocationManager. It then answers the closing questions in order and presses btn_go_next. Finally
 * it checks the saved InformationModel, the household rows, and the household list of the pending
 * job 101, if one was scheduled. The location and sync services are created before each test and
 * destroyed after it.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.MALE;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.answer;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.assertOpens;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.db;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.intentFor;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.login;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.next;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.open;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.press;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.rows;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S5AModel;
import pk.gov.rendanix.hies.models.S5BModel;
import pk.gov.rendanix.hies.models.S5CModel;
import pk.gov.rendanix.hies.models.S5DModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.services.SyncService;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.location.LocationService;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LocationService> locationService;
    private ServiceController<SyncService> syncService;

    @Before
    public void services() {
        // Permissions are granted before the location service is created and started.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // startCommand(0, 1) delivers one start command with no flags and start id 1.
        locationService = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        syncService = Robolectric.buildService(SyncService.class).create();
    }

    @After
    public void stop() {
        locationService.destroy();
        syncService.destroy();
    }

    private void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.52);
        fix.setLongitude(74.35);
        // The fix goes through the shadow LocationManager. Idling two seconds of main-looper time
        // runs what the services and the screen post in response, including a closing that was
        // waiting for a fix.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String enabled(List<View> views) {
        List<Boolean> enabled = new java.util.ArrayList<>();
        for (View v : views) enabled.add(v.isEnabled());
        return enabled.toString();
    }

    private String[] households() {
        // The hhIds extra of job 101 lists the households handed over; null means no job is
        // pending.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(101);
        return job == null ? null : job.getExtras().getStringArray("hhIds");
    }

    /**
     * Fills the household key and marks the row completed (entry_status 2) before writing it. The
     * row is returned so callers can keep it.
     */
    private static <T extends SectionHouseholdModel> T completed(PCD_FO hh, T row) {
        row.pcode = hh.PCode;
        row.hhno = hh.HHNo;
        row.entry_status = 2;
        db().replace(row);
        return row;
    }

    private static void section6(PCD_FO hh, String section, int code) {
        S6Model row = new S6Model();
        row.section = section;
        row.code = code;
        // Each row is keyed by its section and item code and is saved completed, with v2 set to 0.
        row.v2 = 0;
        completed(hh, row);
    }

    @Test
    public void refusedHouseholdIsClosedWhereTheEnumeratorStands() throws Exception {
        PCD_FO hh = login(1);
        InformationActivity close = open(InformationActivity.class, intentFor(InformationActivity.class, hh));
        answer(close, "form_status", 3);
        answer(close, "distance", "2");
        answer(close, "remarks", "Head refused");
        press(close, "btn_go_next");
        // no fix yet: the closing waits for one
        assertTrue(rows(InformationModel.class).isEmpty());
        gpsFix();

        // Once the fix arrives, the closing is saved with the fix's latitude and provider, and the
        // zero-section row takes the same status 3. No sync job is scheduled for a refused
        // household.
        InformationModel info = rows(InformationModel.class).get(0);
        assertEquals(3, (int) info.form_status);
        assertEquals(31.52, info.latClose, 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, info.lpClose);
        assertEquals(3, (int) rows(S0Model.class).get(0).form_status);
        assertNull(households());
        assertOpens(SelectHouseholdActivity.class, next(close));
    }

    @Test
    public void partlyFilledHouseholdIsPartiallyRefusedNotCompleted() throws Exception {
        PCD_FO hh = login(2);
        // A single completed 6A row makes the household partly filled.
        section6(hh, "6A", 1000);
        gpsFix();
        InformationActivity close = open(InformationActivity.class, intentFor(InformationActivity.class, hh));
        // one section done, others not: neither completed, nor refused or non-contacted
        List<View> statuses = FormMenuActivityTest.inputs(close.getQuestionnaireManager().getQuestion("form_status").getContainer().getView());
        // Only the second and fifth status options are enabled for this household; option 2 is
        // then chosen.
        assertEquals("[false, true, false, false, true]", enabled(statuses));
        answer(close, "form_status", 2);
        answer(close, "rbehaviour", 1);
        answer(close, "language", 1);
        answer(close, "distance", "0");
        answer(close, "remarks", "Income not told");
        press(close, "btn_go_next");

        // A partly refused household is saved with status 2 and, like a refused one, is not handed
        // to sync.
        assertEquals(2, (int) rows(InformationModel.class).get(0).form_status);
        assertNull(households());
    }

    @Test
    public void completedHouseholdIsHandedToSync() throws Exception {
        PCD_FO hh = login(1);
        // Every household-level section is filled as completed, which lets status 1 be chosen
        // below.
        for (SectionHouseholdModel row : new SectionHouseholdModel[]{new S5AModel(), new S5BModel(), new S5CModel(), new S5DModel(), new S8Model()})
            completed(hh, row);
        section6(hh, "6C", 4000);
        section6(hh, "6D", 5000);
        section6(hh, "6E", 6000);
        S7Model s7 = new S7Model();
        s7.code = 700;
        completed(hh, s7);
        S9AModel s9a = new S9AModel();
        s9a.code = 901;
        completed(hh, s9a);
        S9BModel s9b = new S9BModel();
        s9b.code = 951;
        completed(hh, s9b);
        // the balance sheet saved as it now stands: nothing earned or spent
        S12Model sheet = new S12Model();
        // The chained assignment sets all six totals to 0.0.
        sheet.s12p1x = sheet.s12p2z = sheet.s12p33 = sheet.s12p4e = sheet.s12p4y = sheet.s12p53 = 0d;
        completed(hh, sheet);
        gpsFix();

        InformationActivity close = open(InformationActivity.class, intentFor(InformationActivity.class, hh));
        answer(close, "form_status", 1);
        answer(close, "rbehaviour", 1);
        answer(close, "language", 1);
        answer(close, "distance", "0");
        answer(close, "remarks", "Balance sheet checked");
        press(close, "btn_go_next");

        assertEquals(1, (int) rows(InformationModel.class).get(0).form_status);
        // The job lists the household as HHNo@PCode, here 1@P100001.
        assertArrayEquals(new String[]{"1@P100001"}, households());
    }

    @Test
    public void femaleReplacesWithTheNearestReservedHouseholdAfterTheMaleCode() throws Exception {
        PCD_FO hh = login(2);
        gpsFix();
        InformationActivity close = open(InformationActivity.class, intentFor(InformationActivity.class, hh));
        // Status 5 brings a completion-code question whose index the test does not name, so it is
        // read as the third shown question.
        answer(close, "form_status", 5);
        String code = close.getQuestionnaireManager().getQuestions().get(2).getIndex();
        answer(close, code, "ABCDE");
        // A wrong code raises an alert and leaves the flow on the code question, which is answered
        // again below.
        assertTrue(lastAlert().startsWith("Incorrect completion code"));
        // the code the male enumerator's household list shows for this replaced household
        answer(close, code, SystemUtils.MD5(MALE + hh.EBCode + hh.HHNo + 5).substring(1, 6).toUpperCase());
        answer(close, "replacement_reason", 1);
        answer(close, "distance", "0");
        answer(close, "remarks", "Locked for months");
        press(close, "btn_go_next");

        InformationModel info = rows(InformationModel.class).get(0);
        assertEquals(5, (int) info.form_status);
        // Household 2 becomes the replacement: its status goes from 0 to 1 and the closed
        // household records it as replacingHH. Household 5 stays reserved at 0.
        assertEquals(2, (int) info.replacingHH);
        assertEquals(1, (int) db().selectRow(PCD_FO.class, "`HHNo`=?", new String[]{"2"}).status);
        assertEquals(0, (int) db().selectRow(PCD_FO.class, "`HHNo`=?", new String[]{"5"}).status);
        assertArrayEquals(new String[]{"1@P100001"}, households());
    }
}
