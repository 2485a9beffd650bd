/*
 * Robolectric tests that fill the household sections through their screens and check the saved
 * rows. A test logs a household in, opens a section and answers it with answerUpTo, which picks
 * the first option and types 1 in empty fields. It uses item to tick an item and type its amounts,
 * presses next, and reads back the rows. A section saves either one row or one row per item keyed
 * by code, together with total rows such as 4000, 700 or 800. Several tests reopen a screen to
 * check that answers come back and that a change updates rows rather than adding them. store
 * writes finished rows directly, so the balance sheet has earlier totals to add up.
 */
package pk.gov.rendanix.hies.activities.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.assertOpens;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.inputs;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.intentFor;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.login;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.open;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.press;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.rows;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.activities.FormMenuActivity;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S5AModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.utils.Application;

/**
 * The household sections of the male module (5A-5D, 6C-6E, 7, 8, 9A, 9B), the female 6A and the
 * balance sheet of both modules, filled through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdSectionsTest {

    @Test
    public void housingSectionSavesItsAnswersAndUpdatesThemOnResume() throws Exception {
        PCD_FO hh = login(1);
        S5AActivity s5a = open(S5AActivity.class, hh);
        // Stops at s5aq11 so its item s5aq111 can be ticked with amount 7 before the rest gets
        // default answers.
        answerUpTo(s5a, "s5aq11");
        item(s5a, "s5aq111", "7");
        answerUpTo(s5a, null);
        press(s5a, "btn_go_next");
        S5AModel saved = rows(S5AModel.class).get(0);
        // Ticking the item stores 1 in s5aq111a and the typed 7 in s5aq111b; entry_status 2 marks
        // the entry finished.
        assertEquals(Arrays.asList(1, 1, 7, 2), Arrays.asList(saved.s5aq1, saved.s5aq111a, saved.s5aq111b, saved.entry_status));
        assertOpens(S5BActivity.class, s5a);

        // the answers come back; one is changed and the entry is updated in place
        s5a = open(S5AActivity.class, hh);
        // On reopening, every question is answered from the row, so the last one shown is the
        // closing actor.
        assertTrue(last(s5a) instanceof QuestionActor);
        assertEquals("[1, 7]", Arrays.toString(s5a.getQuestionnaireManager().getQuestion("s5aq11").getAnswers()[0]));
        View s5aq1 = s5a.getQuestionnaireManager().getQuestion("s5aq1").getContainer().getView();
        // An answered question is locked: the lock button opens it for change, the second option
        // is picked and next confirms it.
        s5aq1.findViewById(R.id.btn_lock).performClick();
        inputs(s5aq1).get(1).performClick();
        s5aq1.findViewById(R.id.btn_ask_next).performClick();
        // The later questions keep their stored answers, since answerUpTo only fills empty fields
        // and radio groups with nothing checked.
        answerUpTo(s5a, null);
        press(s5a, "btn_go_next");
        // There is still one row, now with s5aq1 = 2.
        assertEquals(1, rows(S5AModel.class).size());
        assertEquals(2, (int) rows(S5AModel.class).get(0).s5aq1);
        assertOpens(S5BActivity.class, s5a);
    }

    @Test
    public void section6SavesOneRowPerItemAndItsClosingTotals() throws Exception {
        PCD_FO hh = login(1);
        S6CActivity s6c = open(S6CActivity.class, hh);
        // an amount typed as a product is worked out on the screen (answerUpTo fills the other fields with 1); PP 2 is picked
        inputs(item(s6c, "s6cq1", "2", "2*50#")).get(2).performClick();
        // Items up to the second header get default answers; s6cq9 is then ticked with 50 in its
        // second field, leaving its first for answerUpTo.
        answerUpTo(s6c, "s6c_header2");
        item(s6c, "s6cq9", "", "50");
        answerUpTo(s6c, null);
        // The second-to-last question shows the running totals: 150 is 100 from 2*50 plus 50 from
        // s6cq9.
        assertEquals("[1, null, 150, null, 2, null, 2, null, 2]", Arrays.toString(last(s6c, 1).getAnswers()[0]));
        press(s6c, "btn_go_next");
        Map<Integer, S6Model> items = s6Rows("6C");
        // The total row 4000 comes first, then items 4001 and 4009.
        assertEquals("[4000, 4001, 4009]", items.keySet().toString());
        // q1 holds the quantity 2 as a double, v2 the worked product 100, and pp the picked option
        // 2.
        assertEquals(Arrays.asList(2.0, 100, 2, 2), Arrays.asList(items.get(4001).q1, items.get(4001).v2, items.get(4001).pp, items.get(4001).entry_status));
        assertEquals(150, (int) items.get(4000).v2);
        assertOpens(S6DActivity.class, s6c);

        // the items come back; one is unchecked, its row goes and the totals follow
        s6c = open(S6CActivity.class, hh);
        // The stored values come back on reopening, with the quantities shown to two decimals.
        assertEquals("[1, 1, 2.00, 100, 1.00, 1, 1.00, 1, 1.00, 1]", Arrays.toString(last(s6c).getAnswers()[0]));
        assertTrue(((CompoundButton) inputs(last(s6c).getContainer().getView()).get(2)).isChecked());
        answerUpTo(s6c, "s6c_header2");
        // item with no amounts only clicks the check box, so the ticked s6cq9 is unticked.
        item(s6c, "s6cq9");
        answerUpTo(s6c, null);
        press(s6c, "btn_go_next");
        items = s6Rows("6C");
        // The unticked item's row is deleted, and the total drops from 150 to 100.
        assertEquals("[4000, 4001]", items.keySet().toString());
        assertEquals(100, (int) items.get(4000).v2);

        // the next parts show 6C's rows in its data tab, and close with their own totals code
        S6EActivity s6e = open(S6EActivity.class, hh);
        // 6C's data tab lists its two stored rows, the total and the remaining item.
        assertEquals(2, dataTab(s6e, S6CActivity.class));
        answerUpTo(s6e, null);
        press(s6e, "btn_go_next");
        // With every item left unticked, 6E saves only its total row 6000.
        assertEquals("[6000]", s6Rows("6E").keySet().toString());
        assertOpens(S7Activity.class, s6e);
        assertEquals(2, dataTab(open(S7Activity.class, hh), S6CActivity.class));
        // shown, 6C's tab comes back when the screen is made anew, as on turning the device
        ActivityController<S7Activity> s7 = Robolectric.buildActivity(S7Activity.class, intentFor(S7Activity.class, hh)).setup();
        // Opens the data view from the menu and moves the pager to 6C's page before the activity
        // is recreated.
        shadowOf(s7.get()).clickMenuItem(R.id.action_show_data);
        // The page index is the section number less one.
        int tab = MetaManifest.getInstance().getSectionNumberFromClass(S6CActivity.class) - 1;
        ((ViewPager2) s7.get().findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        s7.recreate();
        // The fragment restored for that page is found under tag "f" + page index; its table holds
        // a header and 6C's two rows.
        View shown = s7.get().getSupportFragmentManager().findFragmentByTag("f" + tab).getView();
        assertEquals(3, ((TableLayout) shown.findViewById(R.id.container)).getChildCount());

        // the female module's part A
        hh = login(2);
        S6AActivity s6a = open(S6AActivity.class, hh);
        answerUpTo(s6a, null);
        press(s6a, "btn_go_next");
        // The female enumerator's part A saves only its total row 1000.
        assertEquals("[1000]", s6Rows("6A").keySet().toString());
        assertOpens(S6BActivity.class, s6a);
    }

    @Test
    public void aSlipInATypedProductEmptiesItsFieldForRetyping() throws Exception {
        PCD_FO hh = login(1);
        S6DActivity s6d = open(S6DActivity.class, hh);
        // "2..5*3#" cannot be read as a product, so the amount field is emptied while the quantity
        // 2 stays.
        item(s6d, "s6dq1", "2", "2..5*3#");
        assertEquals("[1, null, 2, null, null, null]", Arrays.toString(last(s6d).getAnswers()[0]));
        answerUpTo(s6d, null);
        // answerUpTo then fills the emptied field with 1, and the section saves and moves on.
        press(s6d, "btn_go_next");
        assertOpens(S6EActivity.class, s6d);
    }

    @Test
    public void section7TotalsTheSoldItems() throws Exception {
        PCD_FO hh = login(1);
        S7Activity s7 = open(S7Activity.class, hh);
        // s7q1 is ticked with 1, 2 and 300 typed into a, b and c.
        item(s7, "s7q1", "1", "2", "300");
        answerUpTo(s7, "s7qii");
        item(s7, "s7q12", "0", "1", "200");
        answerUpTo(s7, null);
        press(s7, "btn_go_next");
        Map<Integer, S7Model> items = byCode(S7Model.class);
        assertEquals("[700, 701, 712]", items.keySet().toString());
        assertEquals(Arrays.asList(1, 2, 300, 2), Arrays.asList(items.get(701).a, items.get(701).b, items.get(701).c, items.get(701).entry_status));
        // The total row 700 adds the c amounts: 300 + 200 = 500.
        assertEquals(500, (int) items.get(700).c);
        assertOpens(S8Activity.class, s7);

        s7 = open(S7Activity.class, hh);
        // The stored amounts of the first sold item come back on reopening.
        assertEquals("[1, 1, 2, 300]", Arrays.toString(last(s7).getAnswers()[0]));
    }

    @Test
    public void section8SavesItsAnswersAndOneTransferRowPerAmount() throws Exception {
        PCD_FO hh = login(1);
        S8Activity s8 = open(S8Activity.class, hh);
        answerUpTo(s8, null);
        press(s8, "btn_go_next");
        S8Model s8Model = rows(S8Model.class).get(0);
        assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(s8Model.s8aq2a, s8Model.s8aq5, s8Model.s8bq6, s8Model.entry_status));
        Map<Integer, Transfer> transfers = byCode(Transfer.class);
        // With default answers the section saves 34 transfer rows, each keyed by code.
        assertEquals(34, transfers.size());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(transfers.get(801).a, transfers.get(801).b));
        // the totals of received (8A) and paid out (8B) amounts
        assertEquals(Arrays.asList(16, 12), Arrays.asList(transfers.get(800).b, transfers.get(833).b));
        assertOpens(S9AActivity.class, s8);

        s8 = open(S8Activity.class, hh);
        View s8ag1 = s8.getQuestionnaireManager().getQuestion("s8ag1").getContainer().getView();
        assertEquals("1", ((EditText) inputs(s8ag1).get(0)).getText().toString());
        // Unlocks s8ag1 so its amount can be changed from 1 to 5.
        s8ag1.findViewById(R.id.btn_lock).performClick();
        ((EditText) inputs(s8ag1).get(0)).setText("5");
        s8ag1.findViewById(R.id.btn_ask_next).performClick();
        answerUpTo(s8, null);
        press(s8, "btn_go_next");
        transfers = byCode(Transfer.class);
        assertEquals(34, transfers.size());
        // There are still 34 rows; 801 now holds 5 and the 8A total rises by 4, from 16 to 20.
        assertEquals(Arrays.asList(5, 20), Arrays.asList(transfers.get(801).b, transfers.get(800).b));
    }

    @Test
    public void section9SavesPropertyWithItsTotalsAndFinancialAssets() throws Exception {
        PCD_FO hh = login(1);
        S9AActivity s9a = open(S9AActivity.class, hh);
        answerUpTo(s9a, null);
        press(s9a, "btn_go_next");
        Map<Integer, S9AModel> property = byCode(S9AModel.class);
        // Rows 906 to 909 are property items, and 910 holds their totals, 4 each when every answer
        // is 1.
        assertEquals("[906, 907, 908, 909, 910]", property.keySet().toString());
        assertEquals(Arrays.asList(1, 1, 1.0, 1), Arrays.asList(property.get(906).q1, property.get(906).q2a, property.get(906).q2b, property.get(906).q6));
        assertEquals(Arrays.asList(4, 4, 4), Arrays.asList(property.get(910).q3a, property.get(910).q4, property.get(910).q6));
        assertOpens(S9BActivity.class, s9a);

        S9BActivity s9b = open(S9BActivity.class, hh);
        // Ticks s9bq3 and types 7000.
        item(s9b, "s9bq3", "7000");
        answerUpTo(s9b, null);
        press(s9b, "btn_go_next");
        Map<Integer, S9BModel> assets = byCode(S9BModel.class);
        // There are 21 asset rows: the ticked item 953 stores a = 1 with its amount, and an
        // unticked one such as 951 stores a = 2 and no amount.
        assertEquals(21, assets.size());
        assertEquals(Arrays.asList(1, 7000), Arrays.asList(assets.get(953).a, assets.get(953).b));
        assertEquals(Arrays.asList(2, null), Arrays.asList(assets.get(951).a, assets.get(951).b));
        assertOpens(S10AActivity.class, s9b);

        s9b = open(S9BActivity.class, hh);
        // The third answer group of the last question holds s9bq3's 1 and 7000.
        assertEquals("[1, 7000]", Arrays.toString(last(s9b).getAnswers()[2]));
    }

    @Test
    public void balanceSheetTotalsTheEarlierSectionsInBothModules() throws Exception {
        PCD_FO hh = login(1);
        // Finished rows are written straight to the database: 6C 1000, 6D 6000 and 6E 2400.
        store(hh, s6("6C", 4000, 1000), s6("6D", 5000, 6000), s6("6E", 6000, 2400));
        S7Model sold = new S7Model();
        sold.code = 700;
        sold.c = 500;
        Transfer received = new Transfer();
        received.code = 800;
        received.b = 16;
        store(hh, sold, received);
        S12Activity s12 = open(S12Activity.class, hh);
        answerUpTo(s12, null);
        press(s12, "btn_go_next");
        // Worked: 1000 × 12 = 12000, plus 6000 gives 18000; 500 sold plus 16 received gives 516.
        S12Model sheet = rows(S12Model.class).get(0);
        // Z = 6C monthly x 12 + 6D yearly; Y = sold items + transfers received; E = 6E
        assertEquals(Arrays.asList(12000.0, 6000.0, 18000.0, 516.0, 2400.0),
                Arrays.asList(sheet.s12p2c, sheet.s12p2d, sheet.s12p2z, sheet.s12p4y, sheet.s12p4e));
        assertEquals(2, (int) sheet.entry_status);
        assertOpens(FormMenuActivity.class, s12);

        // with allow_6ab_entry the male enumerator keys in the female totals twice, and they are stored too
        hh = login(1);
        // The preference is set after login and before the screen opens, so the sheet asks the
        // male enumerator for the female totals.
        Application.getSharedPreferencesManager().edit().putInt("allow_6ab_entry", 1).commit();
        s12 = open(S12Activity.class, hh);
        type(last(s12), "9000", "9000");
        answerUpTo(s12, "Annual Household Expenditures");
        // The female 6A and 6B amounts, 500 and 3000, are each typed twice.
        type(last(s12), "500", "3000", "500", "3000");
        answerUpTo(s12, null);
        press(s12, "btn_go_next");
        sheet = rows(S12Model.class).get(0);
        // s12p2z is s12p2a + s12p2b: 13000 + 36000 = 49000.
        assertEquals(Arrays.asList(9000.0, 13000.0, 36000.0, 49000.0), Arrays.asList(sheet.s12p1x, sheet.s12p2a, sheet.s12p2b, sheet.s12p2z));
        __S12Model female = rows(__S12Model.class).get(0);
        // The female totals keyed in by the male enumerator are stored in the __S12Model row.
        assertEquals(Arrays.asList(9000, 500, 3000), Arrays.asList(female.__grandX, female.c1000, female.c2000));

        hh = login(2);
        // For the female enumerator, stored 6A and 6B rows supply the totals instead of typing.
        store(hh, s6("6A", 1000, 500), s6("6B", 2000, 3000));
        s12 = open(S12Activity.class, hh);
        answerUpTo(s12, null);
        press(s12, "btn_go_next");
        female = rows(__S12Model.class).get(0);
        assertEquals(Arrays.asList(500, 3000, 2), Arrays.asList(female.c1000, female.c2000, female.entry_status));
        assertOpens(FormMenuActivity.class, s12);
    }

    @Test
    public void balanceSheetWhoseRatioPassesIsSavedWithoutPartsFourAndFive() throws Exception {
        PCD_FO hh = login(1);
        // A member and a 1B row are stored so the sheet has values for part 1.
        MemberSectionsTest.member(hh, 1, "Ali", 1, 40, 2, "s1aq2", 1);
        MemberSectionsTest.row(hh, S1BModel.class, 1, "s1bq6", 12, "s1bq7", 1500);
        store(hh, s6("6C", 4000, 1000), s6("6D", 5000, 6000));
        S12Activity s12 = open(S12Activity.class, hh);
        answerUpTo(s12, null);
        press(s12, "btn_go_next");
        S12Model sheet = rows(S12Model.class).get(0);
        // s12p1x and s12p2z both come to 18000 here, and parts 4 and 5 are left null.
        assertEquals(Arrays.asList(18000.0, 18000.0, null, null), Arrays.asList(sheet.s12p1x, sheet.s12p2z, sheet.s12p4y, sheet.s12p51));
        assertOpens(FormMenuActivity.class, s12);
    }

    /** The last question shown, or the one before it. */
    private static Question last(ActivitySection section, int before) {
        // before = 0 gives the last shown question, and before = 1 the one before it.
        List<Question> shown = section.getQuestionnaireManager().getQuestions();
        return shown.get(shown.size() - 1 - before);
    }

    private static Question last(ActivitySection section) {
        return last(section, 0);
    }

    /**
     * Answers the open questions as they come, up to the one of the index (to the closing buttons
     * for null): option 1 of each radio question and 1 in each empty field, check boxes left as they
     * are.
     */
    private static void answerUpTo(ActivitySection section, String index) {
        // Loops while the last shown question is neither the closing actor nor the named one; with
        // a null index only the actor stops it. Each round answers the last question and presses
        // next, which reveals the next question.
        for (Question q = last(section); !(q instanceof QuestionActor) && !q.getIndex().equals(index); q = last(section)) {
            View view = q.getContainer().getView();
            // twice, for the inputs an answer opens
            for (int pass = 0; pass < 2; pass++) {
                for (View input : inputs(view)) {
                    // Hidden or disabled inputs are skipped.
                    if (!input.isShown() || !input.isEnabled())
                        continue;
                    // A radio option is clicked only when its group has none checked, so stored
                    // answers survive; empty fields get 1 and filled ones are kept.
                    if (input instanceof RadioButton && noneChecked(input))
                        input.performClick();
                    else if (input instanceof EditText && ((EditText) input).length() == 0)
                        ((EditText) input).setText("1");
                }
            }
            view.findViewById(R.id.btn_ask_next).performClick();
            // An alert still showing after next means the answer was refused, and the test fails
            // with the alert's message.
            AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
            if (refusal != null && refusal.isShowing())
                fail(q.getIndex() + ": " + shadowOf(refusal).getMessage());
            // Fails when the same question is still last and still unlocked, since next did not
            // take.
            assertTrue("stuck at " + q.getIndex(), q != last(section) || q.getState() != QuestionStates.UNLOCKED);
        }
    }

    private static boolean noneChecked(View option) {
        View group = option;
        // Walks up from the option to its radio group container.
        while (group.getId() != R.id.container_rbi)
            group = (View) group.getParent();
        // Any checked option in the group means the question already has an answer.
        for (View o : inputs(group))
            if (((CompoundButton) o).isChecked())
                return false;
        return true;
    }

    /** Ticks (or unticks) the check box of a shown item and types its amounts, "" leaving one empty; the item's view. */
    private static View item(ActivitySection section, String index, String... amounts) {
        for (Question q : section.getQuestionnaireManager().getQuestions())
            for (Askable a : q.getAdapter().getAskables())
                if (a.getIndex().equals(index)) {
                    // The click toggles the check box, so calling item on a ticked item unticks
                    // it.
                    a.getView().findViewById(R.id.cbi).performClick();
                    List<View> fields = inputs(a.getView());
                    // Only text fields remain, so the amounts go to the fields in order, and an
                    // empty string leaves that field untouched.
                    fields.removeIf(f -> !(f instanceof EditText));
                    for (int i = 0; i < amounts.length; i++)
                        if (!amounts[i].isEmpty())
                            ((EditText) fields.get(i)).setText(amounts[i]);
                    return a.getView();
                }
        // Fails when no shown question has an askable with that index.
        fail(index + " not shown");
        return null;
    }

    private static void type(Question question, String... values) {
        // Values go into the question's inputs in order, so its first inputs must be text fields.
        List<View> fields = inputs(question.getContainer().getView());
        for (int i = 0; i < values.length; i++)
            ((EditText) fields.get(i)).setText(values[i]);
    }

    /** The number of rows the data tab of an earlier section shows. */
    private static int dataTab(ActivitySection section, Class<?> earlier) {
        FragmentStateAdapter tabs = (FragmentStateAdapter) ((ViewPager2) section.findViewById(R.id.view_pager)).getAdapter();
        // Builds the page for the earlier section, at its section number less one, and attaches it
        // with commitNow so its view exists before the rows are counted.
        Fragment tab = tabs.createFragment(MetaManifest.getInstance().getSectionNumberFromClass(earlier) - 1);
        section.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // a header row comes first
        return ((TableLayout) tab.getView().findViewById(R.id.container)).getChildCount() - 1;
    }

    private static Map<Integer, S6Model> s6Rows(String section) {
        // A TreeMap keeps the codes sorted, which the keySet strings in the tests rely on.
        Map<Integer, S6Model> items = new TreeMap<>();
        for (S6Model row : rows(S6Model.class))
            if (row.section.equals(section))
                items.put(row.code, row);
        return items;
    }

    /** The rows of an item section, by item code. */
    private static <T extends SectionHouseholdModel> Map<Integer, T> byCode(Class<T> model) throws Exception {
        Map<Integer, T> items = new TreeMap<>();
        // The code is read through the model's generic getter, so this works for any model with a
        // code column.
        for (T row : rows(model))
            items.put(row.get("code").toInt(), row);
        return items;
    }

    private static S6Model s6(String section, int code, int amount) {
        S6Model row = new S6Model();
        row.section = section;
        row.code = code;
        row.v2 = amount;
        return row;
    }

    private static void store(PCD_FO hh, SectionHouseholdModel... entries) {
        for (SectionHouseholdModel entry : entries) {
            entry.pcode = hh.PCode;
            entry.hhno = hh.HHNo;
            // Rows are stored as finished (entry_status 2) under the household's pcode and hhno.
            entry.entry_status = 2;
            FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase().replace(entry);
        }
    }
}
