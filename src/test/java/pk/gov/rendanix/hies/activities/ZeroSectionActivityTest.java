/*
 * Robolectric tests of the zero section, opened through FormMenuActivityTest's helpers for a
 * logged-in household. Each test answers the contact-number and remarks questions, presses a
 * closing button, and checks the saved S0 row and the screen started next. openZero passes the
 * stored S0 row and a close form status in the intent; the last test leaves both out.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.answer;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.assertOpens;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.intentFor;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.login;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.next;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.open;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.press;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.rows;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;

@RunWith(RobolectricTestRunner.class)
public class ZeroSectionActivityTest {

    /** The zero section as the locator opens it, with the household's S0 row. */
    private static ZeroSectionActivity openZero(PCD_FO hh, int closeFormStatus) {
        // Passes the first stored S0 row as the form model, and the form status to use when the
        // form is closed.
        Intent intent = intentFor(ZeroSectionActivity.class, hh)
                .putExtra("action_form_model", rows(S0Model.class).get(0))
                .putExtra("action_close_form_status", closeFormStatus);
        return open(ZeroSectionActivity.class, intent);
    }

    @Test
    public void savedIdentificationOpensTheFormMenu() throws Exception {
        // The female enumerator (gender 2) logs in, so the saved row records her id.
        PCD_FO hh = login(2);
        ZeroSectionActivity zero = openZero(hh, 0);
        answer(zero, "hhhcno", "03001234567");
        answer(zero, "remarks", "Gate 4");
        press(zero, "btn_go_next");

        S0Model s0 = rows(S0Model.class).get(0);
        assertEquals(2, (int) s0.entry_status);
        assertEquals("03001234567", s0.hhhcno);
        assertEquals("Gate 4", s0.remarks);
        assertEquals(hh.EBCode, s0.ebcode);
        assertEquals("3520100000022", s0.enumerator);
        // The next section is 2, both in the intent passed to the form menu and in the form
        // context stored for the household.
        Intent menu = next(zero);
        assertOpens(FormMenuActivity.class, menu);
        assertEquals(2, (int) ((FormContext) menu.getSerializableExtra("form_section_context")).getSection());
        assertEquals(2, (int) FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getFCS(hh.PCode, hh.HHNo).getSection());
    }

    @Test
    public void refusalSavesAndReturnsToTheHouseholds() throws Exception {
        PCD_FO hh = login(1);
        // Close status 3 is passed for this refusal.
        ZeroSectionActivity zero = openZero(hh, 3);
        // a contact number that is no phone number is refused
        answer(zero, "hhhcno", "12");
        // The short number is refused with an alert, and the remarks question is not opened.
        assertEquals("Given answer is not a valid phone number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(zero.getQuestionnaireManager().getQuestion("remarks"));
        // An emptied contact number is accepted, after which the remarks question can be answered.
        answer(zero, "hhhcno", "");
        answer(zero, "remarks", "Refused at the door");
        // Refusing saves the row as finished, goes back to the household list and finishes this
        // screen.
        press(zero, "btn_refuse");

        assertEquals(2, (int) rows(S0Model.class).get(0).entry_status);
        assertOpens(SelectHouseholdActivity.class, next(zero));
        assertTrue(zero.isFinishing());
    }

    @Test
    public void resumedWithoutItsRowInTheIntentSavesTheStoredRow() throws Exception {
        PCD_FO hh = login(1);
        // as the household list resumes a form left in the zero section
        ZeroSectionActivity zero = open(ZeroSectionActivity.class, intentFor(ZeroSectionActivity.class, hh));
        answer(zero, "hhhcno", "03331234567");
        answer(zero, "remarks", "");
        press(zero, "btn_go_next");

        // The answer is written into the stored row.
        assertEquals("03331234567", rows(S0Model.class).get(0).hhhcno);
        assertOpens(FormMenuActivity.class, next(zero));
    }
}
