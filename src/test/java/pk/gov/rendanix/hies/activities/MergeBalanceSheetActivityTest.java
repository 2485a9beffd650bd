/*
 * Robolectric tests of the balance sheet merge screen. The female enumerator (login 2) seeds
 * income and expense rows and shares the totals as one QR code. The male enumerator (login 1)
 * scans that code back. Bad variants of the code are refused, and each is identified by its alert
 * title. A good code saves a __S12Model row, which a manual entry then overwrites in part. The
 * male test calls femaleTotals first, so the female's rows and code exist before he logs in.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.assertOpens;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.db;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.inputs;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.intentFor;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.login;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.next;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.open;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.press;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.rows;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.codes;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.confirm;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.question;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.scan;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.tap;
import static pk.gov.rendanix.hies.activities.MergeRosterActivityTest.type;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.__S12Model;

@RunWith(RobolectricTestRunner.class)
public class MergeBalanceSheetActivityTest {

    /**
     * Opens the merge screen with the intent that intentFor builds for this household.
     */
    static MergeBalanceSheetActivity merge(PCD_FO hh) {
        return open(MergeBalanceSheetActivity.class, intentFor(MergeBalanceSheetActivity.class, hh));
    }

    /**
     * Stores a completed (entry_status 2) section 6 row for the household, with the amount in v2
     * under the given item code and section.
     */
    static void expense(PCD_FO hh, int code, String section, int value) {
        S6Model s6 = new S6Model();
        s6.pcode = hh.PCode;
        s6.hhno = hh.HHNo;
        s6.entry_status = 2;
        s6.code = code;
        s6.section = section;
        s6.v2 = value;
        db().replace(s6);
    }

    /**
     * The code the female enumerator's screen shows for her household: a member earning 6 x 12000 and 5000 from a
     * second occupation, 100 of establishment income, 3000 fortnightly and 9000 monthly expenses.
     */
    static String femaleTotals() throws Exception {
        // Serial 51 below is the first member number the female roster gives, as RosterTest
        // checks.
        PCD_FO hh = login(2);
        S1BModel job = new S1BModel();
        job.pcode = hh.PCode;
        job.hhno = hh.HHNo;
        job.sno = 51;
        job.entry_status = 2;
        job.s1bq6 = 6;
        job.s1bq7 = 12000;
        job.s1bq10 = 5000;
        db().replace(job);
        S10AModel shop = new S10AModel();
        shop.pcode = hh.PCode;
        shop.hhno = hh.HHNo;
        shop.sno = 51;
        shop.entry_status = 2;
        shop.s10aq5 = 100;
        db().replace(shop);
        expense(hh, 1000, "6A", 3000);
        expense(hh, 2000, "6B", 9000);
        // Only the first code of the shared dialog is returned, since these totals fit in one.
        tap(merge(hh), "Share via QR Code");
        return codes().get(0);
    }

    @Test
    public void femaleSharesHerBalanceSheetTotals() throws Exception {
        // __GrandX is 6 x 12000 + 5000 = 77000 and __GrandY is the 100 from s10aq5; C1000 and
        // C2000 carry the 6A and 6B expenses under their item codes.
        assertEquals("{\"C1000\":3000,\"C2000\":9000,\"__GrandX\":77000,\"__GrandY\":100,\"HHNo\":1,\"PCode\":\"P100001\"}",
                femaleTotals());
    }

    @Test
    public void maleReceivesTheTotalsOrEntersThemByHand() throws Exception {
        String code = femaleTotals();
        PCD_FO hh = login(1);
        MergeBalanceSheetActivity screen = merge(hh);
        String receive = "Receive via QR Code";
        // A null text makes scan return RESULT_CANCELED, so nothing is read.
        assertEquals("Scan Cancelled", scan(screen, receive, null));
        // Changing HHNo gives "Incorrect Form", dropping the C1000 key gives "Invalid Data", and a
        // pipe-separated roster-style text gives "Invalid QR Code".
        assertEquals("Incorrect Form", scan(screen, receive, code.replace("\"HHNo\":1", "\"HHNo\":2")));
        assertEquals("Invalid Data", scan(screen, receive, code.replace("\"C1000\":3000,", "")));
        assertEquals("Invalid QR Code", scan(screen, receive, "P100001|1"));
        assertEquals("Scan Successful", scan(screen, receive, code));
        // Only the successful scan is expected to have written the __S12Model row read here.
        __S12Model totals = rows(__S12Model.class).get(0);
        assertEquals(77000, (int) totals.__grandX);
        assertEquals(9000, (int) totals.c2000);
        // The success alert is dismissed, and the looper is idled so its click handler runs before
        // next is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(screen, "btn_go_next");
        assertOpens(FormMenuActivity.class, next(screen));

        // by hand, over the totals received
        screen = merge(hh);
        // Reopens the screen on the same household, so the manual entry works over the totals
        // already received.
        tap(screen, "Enter Data Manually");
        ArrayList<View> labels = new ArrayList<>();
        // Checks that the manual question shows the "Grand Y" label exactly once.
        question(screen, "bs_manual").getContainer().getView().findViewsWithText(labels, "Grand Y", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        // The first input of the manual question takes the new Grand X total.
        type(inputs(question(screen, "bs_manual").getContainer().getView()), 0, "80000");
        assertNull(confirm(screen, "bs_manual"));
        totals = rows(__S12Model.class).get(0);
        // The manual value overwrites __grandX on the single existing row, and keeps the received
        // C1000 of 3000.
        assertEquals(1, rows(__S12Model.class).size());
        assertEquals(80000, (int) totals.__grandX);
        assertEquals(3000, (int) totals.c1000);
    }
}
