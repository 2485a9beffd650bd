/*
 * Checks that DebugActivity, opened from the main menu's debug item, imports a reported issue by
 * id. An unknown id shows a toast. A known id fills the CNIC and gender fields and loads the
 * issue's database JSON from the server. After the server stops, the same issue still loads from
 * the device. The issue is reported through SupportCentreActivityTest first, which makes it id 1.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private SurveyServer server;

    @Before
    public void setUp() throws Exception {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
        SelectHouseholdActivityTest.household("123456789", 12, 1, 1);
        server = BackupActivityTest.startServer();
    }

    @After
    public void tearDown() {
        BackupActivityTest.stopServer(server);
    }

    /**
     * Each call builds a new activity and clears the CNIC field, so a filled value afterwards must
     * have come from the import.
     */
    private static DebugActivity importIssue(String id) {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_cnic)).setText("");
        ((EditText) activity.findViewById(R.id.et_issue_id)).setText(id);
        activity.findViewById(R.id.btnImport).performClick();
        return activity;
    }

    @Test
    public void importsAReportedIssueFromTheServerThenFromTheDevice() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(menu).clickMenuItem(pk.gov.rendanix.formbuilder.R.id.action_debug);
        assertEquals(DebugActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        SupportCentreActivityTest.reportIssue("Roster of household 12");

        DebugActivity activity = importIssue("2");
        // Id 2 was never reported, so the server's answer yields the invalid-id toast.
        BackupActivityTest.await(() -> "Invalid ID or no issue exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid ID or no issue exists", ShadowToast.getTextOfLatestToast());

        activity = importIssue("1");
        BackupActivityTest.await(() -> "Issue imported from server".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3520100000011", ((EditText) activity.findViewById(R.id.et_cnic)).getText().toString());
        assertEquals("1", ((EditText) activity.findViewById(R.id.et_gender)).getText().toString());
        // The imported database JSON must carry the household data added in setUp.
        assertTrue(activity.mIssueDbJson.contains("Head 12"));

        server.stop();
        // No wait follows this import, so with the server down the device's copy must be loaded
        // before the call returns.
        activity = importIssue("1");
        assertEquals("3520100000011", ((EditText) activity.findViewById(R.id.et_cnic)).getText().toString());
        assertTrue(activity.mIssueDbJson.contains("Head 12"));
    }
}
