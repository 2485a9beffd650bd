/*
 * Tests the background sync against a local SurveyServer, which setUp starts and points
 * WEB_API_HOST at, after logging in and emptying the survey database. Each test closes a
 * household, then wakes SyncService by a broadcast or by startCommand, which leaves pending job
 * 101 carrying the household ids in its "hhIds" extra. runJob then hands that job to a fresh
 * SyncScheduler, as the system would, and the test polls the database or the scheduler until the
 * work ends. Configuration and login live in static CustomApplication state, so tearDown restores
 * the defaults for the next test.
 */
package pk.gov.rendanix.hies.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SyncActivityTest.await;
import static pk.gov.rendanix.hies.activities.SyncActivityTest.closed;
import static pk.gov.rendanix.hies.activities.SyncActivityTest.db;
import static pk.gov.rendanix.hies.activities.SyncActivityTest.emptySurveyDatabase;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.activities.MainMenuActivity;
import pk.gov.rendanix.hies.activities.SelectHouseholdActivity;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.server.SurveyServer;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.SystemUtils;

/** The background sync: SyncService schedules closed households, JobScheduler runs SyncScheduler, the server stand-in stores them. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * The one application context, used to send broadcasts, read system services and reach
     * Robolectric shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SurveyServer server;
    private ServiceController<SyncService> service;
    private SyncScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        server = SurveyServer.start();
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
        // Must follow setConfigurations, or the defaults it installs would replace the server's
        // address.
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
        login(1);
        emptySurveyDatabase();
        // The service is only created here; each test starts it in its own way.
        service = Robolectric.buildService(SyncService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server stops, so no round is left talking to a
        // stopped server.
        service.destroy();
        server.stop();
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    /** The male enumerator of the stand-in's blocks; mode 0 is practice mode. */
    private static void login(int mode) {
        // The expiry is the current Unix timestamp plus 3600, and the last argument is the mode (0
        // for practice).
        CustomApplication.setLoginPayload(new LoginPayload("3520100000011", "Imran Ali", "Enumerator", 1,
                SystemUtils.getUnixTs() + 3600, "token", CustomApplication.getApplicationVersionCode(), mode));
    }

    /**
     * Reads the row again by aid, so fields written by the sync, such as sid, show up rather than
     * the test's own copy.
     */
    private static S0Model row(S0Model s0) {
        return db().selectRow(S0Model.class, "aid = ?", new String[]{String.valueOf(s0.aid)});
    }

    private JobInfo job() {
        // Gives null when SyncService has scheduled nothing, and runJob would then fail on
        // job.getId().
        return app.getSystemService(JobScheduler.class).getPendingJob(101);
    }

    /** Runs the pending sync job as the system does once a network is there. */
    private boolean runJob() {
        JobInfo job = job();
        // Only the job id and its extras are filled in, since SyncScheduler reads no other field
        // here.
        JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        // Kept in a field so the tests can later ask its shadow whether jobFinished was called.
        scheduler = Robolectric.buildService(SyncScheduler.class).create().get();
        return scheduler.onStartJob(parameters);
    }

    @Test
    public void closedHouseholdIsSyncedInTheBackgroundAndTheServerNoticeShown() throws Exception {
        S0Model s0 = closed("P210001", 1);
        // what InformationActivity sends when it closes the household
        app.sendBroadcast(new Intent(app, SyncService.SyncBroadcastReceiver.class)
                .setAction(SyncService.BROADCAST_ACTION_HOUSEHOLD_COMPLETED).putExtra("hh_identity", "1@P210001"));
        // Runs the queued broadcast so the receiver can schedule the job before its extras are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"1@P210001"}, job().getExtras().getStringArray("hhIds"));

        // the enumerator is back on the household list, which hears of the sync
        Robolectric.buildActivity(SelectHouseholdActivity.class).setup();
        assertTrue(runJob());
        // The sync runs off the main thread, so the test polls until the server's sid is stored.
        await(() -> row(s0).sid != null);
        assertNotNull(row(s0).sid);
        assertTrue(shadowOf(scheduler).getIsJobFinished());
        assertTrue(ShadowToast.showedToast("Household 1@P210001 synced!"));
        assertTrue(ShadowToast.showedToast("From SelectHouseholdActivity: Household Synced : 1@P210001"));

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals("Upload all completed households by Friday", ((TextView) menu.findViewById(R.id.tv_notice)).getText().toString());
    }

    @Test
    public void householdTheServerRefusesIsFlaggedLoggedAndLeftOut() throws Exception {
        closed("P999999", 1); // not assigned to this enumerator
        // Starting the service runs the first round at once, without waiting for
        // RESCHEDULE_PERIOD.
        service.startCommand(0, 1); // the first round runs at once
        assertArrayEquals(new String[]{"1@P999999"}, job().getExtras().getStringArray("hhIds"));

        runJob();
        // A refused household never gets a sid, so the test waits for the job to finish instead.
        await(() -> shadowOf(scheduler).getIsJobFinished());
        assertEquals(1, CustomApplication.getGlobalInt("reported_1@P999999", 0));
        assertTrue(FileManager.pathToFile("HIES", "error.log").inPublic().read().contains("1@P999999 is not assigned to 3520100000011"));

        // Advancing the main looper by one period runs the next round, which no longer lists the
        // flagged household.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SyncService.RESCHEDULE_PERIOD));
        assertEquals(0, job().getExtras().getStringArray("hhIds").length);
        assertFalse(runJob()); // nothing left to send, so the job ends at once
    }

    @Test
    public void practiceModeSyncsNothing() {
        closed("P210001", 1);
        service.startCommand(0, 1);
        // The practice login comes after scheduling, so only the job's start sees practice mode.
        login(0);
        assertFalse(runJob());
        assertEquals("SyncService rejected sync request, user in Practice Mode", ShadowToast.getTextOfLatestToast());
    }
}
