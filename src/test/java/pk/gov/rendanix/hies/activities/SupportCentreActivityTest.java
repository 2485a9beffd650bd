/*
 * Robolectric tests of the support screen against the test server that BackupActivityTest starts.
 * One test reports an issue and checks the JSON the server received. The other fetches fixes
 * online, applies one, and checks its effect on the configuration and on the household table.
 * setUp logs the male enumerator in with emptied tables and writes household 12 of block
 * 123456789, which both the issue and the fix refer to; tearDown stops the server.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.BackupActivityTest.awaitAlert;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.server.SupportEndpoints;
import pk.gov.rendanix.hies.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SupportCentreActivityTest {
    private SurveyServer server;

    @Before
    public void setUp() throws Exception {
        SelectHouseholdActivityTest.loginWithNoHouseholds(1);
        // Status 0 leaves the household reserved, so the applied fix can be seen turning it
        // active.
        SelectHouseholdActivityTest.household("123456789", 12, 0, 1);
        server = BackupActivityTest.startServer();
    }

    @After
    public void tearDown() {
        BackupActivityTest.stopServer(server);
    }

    /** Reports a problem with the first household of the first block; gives the alert's message. */
    static String reportIssue(String subject) throws InterruptedException {
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        // Runs the screen's posted start-up work before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_issue_subject)).setText(subject);
        ((EditText) activity.findViewById(R.id.et_issue_description)).setText("The roster does not open.");
        ((EditText) activity.findViewById(R.id.et_contact_number)).setText("03001234567");
        activity.findViewById(R.id.btn_issue_submit).performClick();
        // Waits for the alert titled "Issue Reported" and returns its message; the description and
        // contact number are fixed, and only the subject varies.
        return awaitAlert("Issue Reported");
    }

    @Test
    public void reportsAnIssueWithTheSurveyDataButNotWithoutSubject() throws Exception {
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        // Submitting with an empty subject only shows a toast, and the server's issue list stays
        // empty.
        activity.findViewById(R.id.btn_issue_submit).performClick();
        assertEquals("Specify subject of the issue", ShadowToast.getTextOfLatestToast());
        assertTrue(SupportEndpoints.of(server).issues.isEmpty());

        // The first issue the server receives gets ID 1.
        assertTrue(reportIssue("Roster of household 12").contains("reported with ID 1"));
        JsonObject issue = SupportEndpoints.of(server).issues.get(0);
        assertEquals("Problem", issue.get("type").getAsString());
        assertEquals("Roster of household 12", issue.get("subject").getAsString());
        assertEquals("123456789", issue.get("ebcode").getAsString());
        assertEquals("12", issue.get("hhno").getAsString());
        assertEquals("3520100000011", issue.get("oid").getAsString());
        // The issue carries the household's stored data as JSON, which includes the head name
        // written by household().
        assertTrue(issue.get("db_json").getAsString().contains("Head 12"));
        // The contact number is kept in a global setting keyed by the enumerator's id.
        assertEquals("03001234567", CustomApplication.getGlobalString("PhoneNumber_3520100000011"));
    }

    @Test
    public void scansFixesOnlineKeepsThemAndAppliesOne() throws Exception {
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        // Scanning on the device before any fix has been fetched finds nothing and shows a toast.
        activity.findViewById(R.id.btn_scan_fixes).performClick();
        assertEquals("No fix on the device, scan online", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_scan_online).performClick();
        LinearLayout fixes = activity.findViewById(R.id.container_fixes);
        // Waits until the fetched fixes are listed.
        BackupActivityTest.await(() -> fixes.getChildCount() > 0);
        assertEquals(1, fixes.getChildCount()); // the other enumerator's fix is not served
        assertEquals("Re-open block 123456789", ((TextView) fixes.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        fixes.getChildAt(0).findViewById(R.id.btn_fix).performClick();
        // Applying a fix asks for confirmation first; the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitAlert("Fix Applied");
        // The fix turns re-import on only in the block's own configuration, while the default
        // configuration keeps it off; the reserved household 12 becomes active.
        assertTrue(CustomApplication.getConfigurations("123456789").ALLOW_RE_IMPORT);
        assertFalse(CustomApplication.getConfigurations().ALLOW_RE_IMPORT);
        PCD_FO household = SelectHouseholdActivityTest.db().selectRow(PCD_FO.class, "EBCode = ? AND HHNo = ?", new String[]{"123456789", "12"});
        assertEquals(Integer.valueOf(1), household.status);

        // A fresh screen lists the fix from the device, so fetched fixes are kept locally.
        activity = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        activity.findViewById(R.id.btn_scan_fixes).performClick();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.container_fixes)).getChildCount());
    }
}
