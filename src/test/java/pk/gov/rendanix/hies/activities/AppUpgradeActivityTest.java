/*
 * Checks AppUpgradeActivity against the data left by a version 2 install. That data is a login
 * payload with appVersion 20000, a main database at version 52, and a survey database named from
 * the CNIC. The activity must send an online backup of both databases to the local SurveyServer.
 * It must also copy the household and the annexure row into the current databases, raise the
 * payload's appVersion and set the v2_to_v3 flag. No upgrade or backup directories may be left on
 * public storage. tearDown stops the server and restores the default configurations.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.database.FormBuilderDatabase;
import pk.gov.rendanix.formbuilder.database.FormBuilderRepository;
import pk.gov.rendanix.formbuilder.models.Annexure;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.server.SupportEndpoints;
import pk.gov.rendanix.hies.server.SurveyServer;
import pk.gov.rendanix.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeActivityTest {
    private SurveyServer server;

    @Before
    public void setUp() throws Exception {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
        FormBuilderRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .getWritableDatabase().execSQL("DELETE FROM Annexure");
        server = BackupActivityTest.startServer();
    }

    @After
    public void tearDown() {
        BackupActivityTest.stopServer(server);
    }

    @Test
    public void migratesTheVersion2DataAfterAnOnlineBackup() throws Exception {
        // what version 2 left: its login, its main database and the enumerator's survey database
        CustomApplication.setLoginPayload(new LoginPayload("3520100000011", "Imran Ali", "Enumerator", 1,
                SystemUtils.getUnixTs() + 3600, "token", 20000, 1));
        Context context = RuntimeEnvironment.getApplication();
        // try-with-resources closes each old database before the activity opens it.
        try (FormBuilderDatabase main = new FormBuilderDatabase(context, "Main.db_v52", 52)) {
            main.replace(new Annexure("district", "Lahore", "3520"));
        }
        // The old survey database is created at schema version 242 with a table for every model in
        // MetaManifest. Its onUpgrade does nothing.
        try (ModelBasedDatabaseHelper user = new ModelBasedDatabaseHelper(context, "3520100000011_1_v190.db", 242) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> model : MetaManifest.getInstance().getModels()) {
                    try {
                        createTable(model, db);
                    } catch (Exception e) {
                        // onCreate cannot throw checked exceptions, so a failure to create a table
                        // is wrapped to make it escape.
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }) {
            PCD_FO household = new PCD_FO();
            household.PCode = "P-101";
            household.EBCode = "123456789";
            household.HHNo = 12;
            household.HeadName = "Muhammad Aslam";
            household.status = 1;
            user.replace(household);
        }

        AppUpgradeActivity activity = Robolectric.buildActivity(AppUpgradeActivity.class).setup().get();
        // Both flags are polled because the activity sets them separately. await gives up after
        // about 10 seconds without failing, so a timeout shows up as a failed assertion below.
        BackupActivityTest.await(() -> activity.mUpgraded && CustomApplication.getLoginPayload().appVersion >= 30000);

        // The first backup the server received must be the one the upgrade made, holding both
        // databases' names and JSON.
        JsonObject backup = SupportEndpoints.of(server).backups.get(0);
        assertEquals("3520100000011_1_v190.db", backup.get("user_db_name").getAsString());
        assertTrue(backup.get("user_db_json").getAsString().contains("Muhammad Aslam"));
        assertTrue(backup.get("main_db_json").getAsString().contains("Lahore"));
        // db() reads the current survey database, so finding the household there shows the rows
        // were copied across.
        PCD_FO household = SelectHouseholdActivityTest.db().selectRow(PCD_FO.class, "EBCode = ? AND HHNo = ?", new String[]{"123456789", "12"});
        assertEquals("Muhammad Aslam", household.HeadName);
        assertNotNull(FormBuilderRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase()
                .selectRow(Annexure.class, "code = ?", new String[]{"3520"}));
        // The v2_to_v3 global is 1 after a completed migration, and the install is then no longer
        // a candidate for update.
        assertEquals(1, CustomApplication.getGlobalInt(AppUpgradeActivity.v2_to_v3));
        assertFalse(AppUpgradeActivity.isCandidateForUpdate());
        // the survey data and the login went through the app's own storage, not the public one
        assertFalse(new File(Environment.getExternalStorageDirectory(), "HIES/upgrade").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "HIES/backups/online").exists());

        // Back after the upgrade leads to MainMenuActivity.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
