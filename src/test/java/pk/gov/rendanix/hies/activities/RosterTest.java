/*
 * Robolectric tests of the section 1A roster screen. Members are answered question by question
 * through the FormMenuActivityTest helpers, and each refusal is read from the newest alert's
 * message. One test saves a head and a spouse and checks the stored rows and derived ages. It then
 * follows the screens to 1B, back to the form menu, and closes the household. The other test
 * resumes a saved form context, picks a member from the spinner and edits an answer, checking that
 * no row is added.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.hies.activities.sections.S1AActivity;
import pk.gov.rendanix.hies.activities.sections.S1BActivity;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S1AModel;

@RunWith(RobolectricTestRunner.class)
public class RosterTest {
    /**
     * Read once, so every birth year here is YEAR minus an age, and the stored ages come out as 40
     * and 35.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * s1aq52 takes day, month and year; YEAR - 40 gives the head an age of 40.
     */
    private static void head(S1AActivity roster) {
        answer(roster, "s1aq1", "Aslam");
        answer(roster, "s1aq2", 1);
        answer(roster, "s1aq3", 1);
        answer(roster, "s1aq52", 1, 1, YEAR - 40);
        answer(roster, "s1aq6", 2);
        answer(roster, "s1aq7", 2);
        answer(roster, "s1aq8", 99);
        answer(roster, "s1aq9", 99);
        answer(roster, "s1aq10", 1);
    }

    @Test
    public void membersAreAddedOneByOneAndMistakesAreRefused() throws Exception {
        PCD_FO hh = login(1);
        S1AActivity roster = open(S1AActivity.class, intentFor(S1AActivity.class, hh));
        head(roster);
        // Adding a member stores the head and starts a blank member.
        press(roster, "btn_add_member");

        answer(roster, "s1aq1", "Bano");
        answer(roster, "s1aq2", 1);
        // A second relation 1 is refused because the household already has a head.
        assertEquals("Aslam is already the Head of the Household", lastAlert());
        answer(roster, "s1aq2", 2);
        answer(roster, "s1aq3", 2);
        // Day 32 makes the date invalid, so s1aq6 is not shown until a valid date is answered.
        answer(roster, "s1aq52", 32, 1, YEAR - 35);
        assertNull(roster.getQuestionnaireManager().getQuestion("s1aq6"));
        answer(roster, "s1aq52", 1, 1, YEAR - 35);
        answer(roster, "s1aq6", 1);
        // Marital status 1 is refused for this relation-2 member, and then 2 is accepted.
        assertEquals(ErrorStatements.invalid_wrt_marital_status, lastAlert());
        answer(roster, "s1aq6", 2);
        answer(roster, "s1aq7", 1);
        answer(roster, "s1aq8", 99);
        answer(roster, "s1aq9", 99);
        answer(roster, "s1aq10", 1);
        // Going next stores the second member and opens section 1B.
        press(roster, "btn_go_next");

        Intent employment = next(roster);
        assertOpens(S1BActivity.class, employment);
        List<S1AModel> members = rows(S1AModel.class);
        assertEquals(2, members.size());
        S1AModel spouse = members.get(1);
        assertEquals(2, (int) spouse.sno);
        assertEquals("Bano", spouse.s1aq1);
        // Age is derived from the birth year: YEAR - (YEAR - 35) = 35.
        assertEquals(35, (int) spouse.s1aq51);
        assertEquals(1, (int) spouse.s1aq7);
        // The completed member is stored with entry_status 2, the same value the merge tests give
        // their seeded rows.
        assertEquals(2, (int) spouse.entry_status);
        assertEquals(40, (int) members.get(0).s1aq51);

        // back on 1B leads to the form menu of the household, where it can be closed
        S1BActivity s1b = open(S1BActivity.class, employment);
        // Back is sent as a down and an up event, a full key press.
        s1b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s1b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent menu = next(s1b);
        assertOpens(FormMenuActivity.class, menu);
        // The menu intent carries the FormContext of the same household.
        assertEquals(hh.HHNo, ((FormContext) menu.getSerializableExtra("form_section_context")).getHHNo());
        FormMenuActivity formMenu = open(FormMenuActivity.class, menu);
        press(formMenu, "Close Household");
        assertOpens(InformationActivity.class, next(formMenu));
    }

    @Test
    public void resumedRosterListsItsMembersForEditing() throws Exception {
        PCD_FO hh = login(2);
        S1AActivity roster = open(S1AActivity.class, intentFor(S1AActivity.class, hh));
        head(roster);
        press(roster, "btn_add_member");
        // On the female login the first member gets serial 51.
        assertEquals(51, (int) rows(S1AModel.class).get(0).sno);

        // resumed from the saved form context, as the household list does
        FormContext saved = FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getFCS(hh.PCode, hh.HHNo);
        assertEquals(3, (int) saved.getSection());
        roster = open(S1AActivity.class, new Intent(RuntimeEnvironment.getApplication(), S1AActivity.class).putExtra("form_section_context", saved));
        // The member spinner shows two entries, and selecting position 1 loads Aslam's answers.
        Spinner members = roster.findViewById(pk.gov.rendanix.formbuilder.R.id.spi_1);
        assertEquals(2, members.getCount());
        members.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        Question name = roster.getQuestionnaireManager().getQuestion("s1aq1");
        EditText text = (EditText) FormMenuActivityTest.inputs(name.getContainer().getView()).get(0);
        assertEquals("Aslam", text.getText().toString());
        // The name question's btn_lock is clicked before the new answer is typed.
        name.getContainer().getView().findViewById(pk.gov.rendanix.formbuilder.R.id.btn_lock).performClick();
        answer(roster, "s1aq1", "Muhammad Aslam");
        press(roster, "btn_go_next");

        List<S1AModel> rows = rows(S1AModel.class);
        // Still one row, so the edit replaced the saved member instead of adding one.
        assertEquals(1, rows.size());
        assertEquals("Muhammad Aslam", rows.get(0).s1aq1);
    }
}
