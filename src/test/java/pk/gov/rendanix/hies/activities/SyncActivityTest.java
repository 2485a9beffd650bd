/*
 * Robolectric tests of the import and export screen against a SurveyServer running on the local
 * machine. Before each test, the app's HTTP is routed through the server and the configuration is
 * reset with the server as API host. The male enumerator then logs in through the login screen and
 * his survey tables are emptied; after each test the proxy and configuration are reset. Tests
 * press a button, and click waits through await for an alert with the expected title. The tests
 * then check that alert's message and the rows in the database.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.Constants;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.online.BlockBoundary;
import pk.gov.rendanix.hies.server.SurveyServer;

/** The Data Import & Export screen against the server stand-in (its blocks: rural 210001 of 10 households, urban 120001 of 8). */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    /**
     * Used both as EBCode values in queries and, with "P" prefixed, as the households' PCode.
     */
    static final String RURAL = "210001", URBAN = "120001";
    private SurveyServer server;

    /** Starts the stand-in, points the app at it and logs the male enumerator in on it, with an empty survey database. */
    @Before
    public void loginOnTheServer() throws Exception {
        server = SurveyServer.start();
        // Java's HTTP proxy properties point at the server's port, so HTTP connections that honour
        // them reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Starts from the default configuration so a block configuration set by an earlier test
        // does not carry over.
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
        CustomApplication.updateConfigurations(conf -> conf.WEB_API_HOST = server.url());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("3520100000011");
        ((EditText) login.findViewById(R.id.password)).setText("male-pass");
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for the login screen to finish before the database is cleared.
        await(login::isFinishing);
        emptySurveyDatabase();
    }

    /** The survey database of the enumerator now logged in, with no assignments, boundaries or households. */
    public static void emptySurveyDatabase() throws Exception {
        // db() is looked up after newProcess, so the deletes go to the database the repository
        // holds at that point.
        LoginActivityTest.newProcess();
        for (Class<?> table : new Class<?>[]{PCD_FO.class, BlockBoundary.class, S0Model.class, InformationModel.class})
            db().getWritableDatabase().execSQL("DELETE FROM " + table.getSimpleName());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        CustomApplication.setConfigurations(Constants.getDefaultConfigurations());
    }

    public static FormDatabase db() {
        return FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper each round so
        // results posted from background threads are handled. It returns quietly on timeout, so
        // callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the button (and OK on its confirmation, if any) and gives the message of the alert with the title that comes. */
    private static String click(SyncActivity activity, int button, String title) throws InterruptedException {
        // The alert shown before the click is remembered, so an older alert with the same title is
        // not taken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(button).performClick();
        // Upload asks for confirmation, so OK is pressed on that dialog before waiting.
        if (button == R.id.btn_upload)
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Repeated as an assertion because await gives up without failing.
        assertEquals(title, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static SyncActivity open() {
        return Robolectric.buildActivity(SyncActivity.class).setup().get();
    }

    private static String importAssignments() throws InterruptedException {
        return click(open(), R.id.btn_import, "Operation Successful");
    }

    /**
     * Counts a block's households with the given status: 1 active, 0 reserved, 2 hidden as in the
     * re-import test.
     */
    private static long households(String block, int status) {
        return db().getCount(PCD_FO.class, "EBCode = ? AND status = ?", block, String.valueOf(status));
    }

    private static String imported(int counted) {
        // Each import in these tests fetches all 18 households (10 rural + 8 urban); only the
        // count of created assignments varies.
        return "18 households fetched from server from which " + counted + " new assignments are created.";
    }

    @Test
    public void importsTheAssignmentsAndListsTheirBlocks() throws Exception {
        SyncActivity activity = open();
        assertEquals(imported(18), click(activity, R.id.btn_import, "Operation Successful"));

        // alternate households active, then more unlocked until 8 in a rural block and 6 in an urban one
        assertEquals(8, households(RURAL, 1));
        assertEquals(2, households(RURAL, 0));
        assertEquals(6, households(URBAN, 1));
        assertEquals(2, households(URBAN, 0));
        PCD_FO first = db().selectRow(PCD_FO.class, "EBCode = ? AND HHNo = 1", new String[]{RURAL});
        assertEquals("P210001", first.PCode);
        assertEquals("Muhammad Aslam", first.HeadName);
        // The Assignee column keeps the JSON of the male and female enumerator ids as sent.
        assertEquals("{\"male\":\"3520100000011\",\"female\":\"3520100000022\"}", first.Assignee);
        assertEquals(1, (int) first.Urban_Rural);
        // The table has a header row plus one row per block.
        assertEquals(3, ((TableLayout) activity.findViewById(R.id.table_hh_data)).getChildCount());

        // the screen lists the imported blocks when it opens
        TableLayout table = open().findViewById(R.id.table_hh_data);
        assertEquals(3, table.getChildCount());
        for (int row = 1; row < 3; row++) {
            String block = ((TextView) table.getChildAt(row).findViewById(R.id.td_bc)).getText().toString();
            // The households column shows each block's full count, not only its active households.
            assertEquals(block.equals(RURAL) ? "10" : "8", ((TextView) table.getChildAt(row).findViewById(R.id.td_households)).getText().toString());
            assertEquals("2026-01-05", ((TextView) table.getChildAt(row).findViewById(R.id.td_assign_date)).getText().toString());
        }
    }

    @Test
    public void knownHouseholdsAreKeptUnlessTheirBlockAllowsOneReImport() throws Exception {
        importAssignments();
        // Hiding the 8 active rural households with status 2 shows whether a later import brings
        // known households back.
        db().getWritableDatabase().execSQL("UPDATE PCD_FO SET status = 2 WHERE EBCode = ? AND status = 1", new Object[]{RURAL}); // block hidden
        // The second import finds every household already known and creates nothing.
        assertEquals(imported(0), importAssignments());
        assertEquals(8, households(RURAL, 2));

        Constants.AppConfigurations blockConf = Constants.getDefaultConfigurations();
        blockConf.TARGET = RURAL;
        blockConf.ALLOW_RE_IMPORT = true;
        // The block's own configuration, with TARGET set to the rural code, allows re-import.
        CustomApplication.setConfigurations(blockConf);
        // All 10 rural households are created again and the top-up makes 8 of them active; the
        // next import creates none, so one import uses the allowance up.
        assertEquals(imported(10), importAssignments());
        assertEquals(8, households(RURAL, 1));
        assertEquals(imported(0), importAssignments());
    }

    @Test
    public void importsTheBoundariesOfTheImportedBlocks() throws Exception {
        SyncActivity activity = open();
        activity.findViewById(R.id.btn_import_geo).performClick();
        // The boundary import refuses to run before any block is imported.
        assertEquals("Import block first before importing boundaries.", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.btn_import, "Operation Successful");
        assertEquals("Boundaries imported successfully.", click(activity, R.id.btn_import_geo, "Operation Successful"));
        List<BlockBoundary> boundaries = db().selectRows(BlockBoundary.class);
        // One boundary row is stored per imported block.
        assertEquals(2, boundaries.size());
        assertTrue(db().selectRow(BlockBoundary.class, "blockCode = ?", new String[]{URBAN}).geoJson
                .contains("\"coordinates\":[[[74.35,31.52],[74.353,31.52],[74.353,31.524],[74.35,31.524],[74.35,31.52]]]"));
    }

    @Test
    public void aRefusedTokenImportsNothing() throws Exception {
        LoginPayload payload = CustomApplication.getLoginPayload();
        payload.token = "expired";
        CustomApplication.setLoginPayload(payload);
        // The server answers the refused token with 401; the alert's message begins with that code
        // and no household is stored.
        assertTrue(click(open(), R.id.btn_import, "Failed to import assignments").startsWith("err code: 401"));
        assertEquals(0, db().getCount(PCD_FO.class));
    }

    /** A household closed as completed (pcode "P" + block code). */
    public static S0Model closed(String pcode, int hhno) {
        S0Model s0 = new S0Model();
        s0.pcode = pcode;
        s0.hhno = hhno;
        // The block code is the pcode without its leading "P"; for example, "P210001" gives
        // "210001".
        s0.ebcode = pcode.substring(1);
        // Both rows are written finished (entry_status 2) and completed (form_status 1), as the
        // upload test needs for a closed household.
        s0.entry_status = 2;
        s0.form_status = 1;
        db().replace(s0);
        InformationModel information = new InformationModel();
        information.pcode = pcode;
        information.hhno = hhno;
        information.entry_status = 2;
        information.form_status = 1;
        db().replace(information);
        return s0;
    }

    @Test
    public void uploadWritesBackTheServerIdsAndReportsWhatFailed() throws Exception {
        SyncActivity activity = open();
        activity.findViewById(R.id.btn_upload).performClick();
        // With no closed household the upload shows "No Data" at once, without a confirmation.
        assertEquals("No Data", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        closed("P210001", 1);
        // P999999 is not one of the server's blocks.
        closed("P999999", 1); // a household the server has not assigned to this enumerator
        String message = click(activity, R.id.btn_upload, "Operation Partially Completed");
        // The message names the household that was sent and gives the server's reason for refusing
        // the other.
        assertTrue(message, message.contains("HH-1@P210001") && message.contains("household 1@P999999 is not assigned to 3520100000011"));
        S0Model synced = db().selectRow(S0Model.class, "pcode = ?", new String[]{"P210001"});
        InformationModel syncedInfo = db().selectRow(InformationModel.class, "pcode = ?", new String[]{"P210001"});
        assertNotNull(synced.sid);
        assertNotNull(syncedInfo.sid);
        // The S0 and information rows each get their own server id written back, while the refused
        // household keeps a null sid; the next upload therefore sends only that one and fails as a
        // whole.
        assertNotEquals(synced.sid, syncedInfo.sid);
        assertNull(db().selectRow(S0Model.class, "pcode = ?", new String[]{"P999999"}).sid);

        // the synced household is not sent again
        assertTrue(click(activity, R.id.btn_upload, "Operation Failed").contains("HH-1@P999999"));
    }
}
