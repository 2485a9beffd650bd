/*
 * Checks BackupActivity's local and online backups. It also provides the server and waiting
 * helpers that the other activity tests reuse. Before each test it logs in, adds one household in
 * block 123456789, and empties BackupHistory so that any listed row comes from the test. It then
 * points WEB_API_HOST at a freshly started SurveyServer. stopServer stops the server and resets
 * the configurations, so later tests do not keep the dead host.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.models.online.AP_Backup;
import pk.gov.rendanix.hies.server.SupportEndpoints;
import pk.gov.rendanix.hies.server.SurveyServer;
import pk.gov.rendanix.utils.FileManager;
import pk.gov.rendanix.utils.StaticUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {
    private SurveyServer server;

    /** Starts the server stand-in and points the app at it. */
    static SurveyServer startServer() throws Exception {
        SurveyServer server = SurveyServer.start();
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
        return server;
    }

    static void stopServer(SurveyServer server) {
        server.stop();
        // This resets to the defaults instead of restoring the earlier object, so every
        // configuration change a test made is dropped too.
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, sleeping 25 ms each time, which gives background work about 10
        // seconds. It returns silently on timeout and leaves the failure to the caller's
        // assertion.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper runs the tasks that background threads posted to it,
            // including UI callbacks and dialogs.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the alert of that title and gives its message. */
    static String awaitAlert(String title) throws InterruptedException {
        // The title must match as well as a dialog existing, because an earlier dialog may still
        // be the latest one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Repeated after the wait so a timeout shows as a title mismatch instead of passing
        // silently.
        assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Before
    public void setUp() throws Exception {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
        SelectHouseholdActivityTest.household("123456789", 12, 1, 1);
        FormBuilderRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .getWritableDatabase().execSQL("DELETE FROM BackupHistory");
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * Requires exactly one row in the container, so a missing or duplicated entry fails here.
     */
    private static String onlyRow(BackupActivity activity, int container) {
        LinearLayout rows = activity.findViewById(container);
        assertEquals(1, rows.getChildCount());
        return ((TextView) rows.getChildAt(0)).getText().toString();
    }

    @Test
    public void localBackupWritesBothDatabasesToAFileAndListsIt() {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.btn_backup_local).performClick();

        String row = onlyRow(activity, R.id.local_backup_container);
        assertTrue(row.contains("| Manual | HIES/backups/local/backup_"));
        // A row ends with "| " and the file path, so the path is cut after the last separator.
        String file = row.substring(row.lastIndexOf("| ") + 2);
        AP_Backup backup = StaticUtils.getGson().fromJson(FileManager.pathToFile(file).inPublic().read(), AP_Backup.class);
        assertEquals("3520100000011", backup.oid);
        assertTrue(backup.main_db_name.startsWith("Main.db_v"));
        assertTrue(backup.user_db_json.contains("PCD_FO") && backup.user_db_json.contains("123456789"));

        // A fresh activity reloads the list from history, so the same row must appear without a
        // new backup. The local backup must not show up in the online list.
        activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        assertEquals(row, onlyRow(activity, R.id.local_backup_container));
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.online_backup_container)).getChildCount());
    }

    @Test
    public void onlineBackupIsStoredOnTheServerAndListedWithItsId() throws Exception {
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.btn_backup_online).performClick();
        // The online backup completes asynchronously; waiting for the success alert ensures the
        // server has received it.
        awaitAlert("Backup Created");

        JsonObject stored = SupportEndpoints.of(server).backups.get(0);
        assertEquals("3520100000011", stored.get("oid").getAsString());
        assertTrue(stored.get("user_db_json").getAsString().contains("123456789"));
        // An online row ends with the id the server assigned, which is 1 for the first backup.
        assertTrue(onlyRow(activity, R.id.online_backup_container).endsWith("| Manual | 1"));
    }

    @Test
    public void failedOnlineBackupIsNotListed() throws Exception {
        // With the server stopped the request fails, and the failure alert must appear without
        // adding a row.
        server.stop();
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();
        activity.findViewById(R.id.btn_backup_online).performClick();
        awaitAlert("Request Failed");
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.online_backup_container)).getChildCount());
    }
}
