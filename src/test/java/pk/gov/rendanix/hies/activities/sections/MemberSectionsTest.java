/*
 * Robolectric tests of per-member survey sections, plus static helpers that IterativeSectionsTest
 * imports too. roster, member and row seed completed rows straight into the FormDatabase through
 * reflection. pick, answer, change, button, press and confirm drive a screen the way an
 * interviewer would. After each UI action the main looper is idled, so queued callbacks finish
 * before the next lookup or assertion. The tests check which members each section lists, what each
 * section saves, how the 11A/11B sheets follow the employment answers, and which screen opens
 * next.
 */
package pk.gov.rendanix.hies.activities.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.assertOpens;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.login;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.open;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.press;
import static pk.gov.rendanix.hies.activities.SectionTestSupport.rows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.AgricultureInput;
import pk.gov.rendanix.hies.models.CropProduction;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.HomeProduce;
import pk.gov.rendanix.hies.models.LivestockExpense;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S10BModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S3CModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4BModel;
import pk.gov.rendanix.hies.models.S4DModel;

@RunWith(RobolectricTestRunner.class)
public class MemberSectionsTest {

    /**
     * The roster: Ali (husband, 40), Sara (wife, 35), Baby (2), Teen (son, 12), Widow (45), Girl (16,
     * never married), Gone (30, not present) and Kid (7, roster entry unfinished).
     */
    static void roster(PCD_FO hh) {
        // Arguments are sno, name, gender code, age and marital code. Any extra pairs are applied
        // after the defaults, so member 7's "s1aq10", 2 replaces the default 1, and member 8's
        // "entry_status", 1 replaces the completed status that row() writes first.
        member(hh, 1, "Ali", 1, 40, 2);
        member(hh, 2, "Sara", 2, 35, 2);
        member(hh, 3, "Baby", 2, 2, 1, "s1aq52a", 1, "s1aq52b", 1, "s1aq52c", 2024);
        member(hh, 4, "Teen", 1, 12, 1);
        member(hh, 5, "Widow", 2, 45, 3);
        member(hh, 6, "Girl", 2, 16, 1);
        member(hh, 7, "Gone", 1, 30, 2, "s1aq10", 2);
        member(hh, 8, "Kid", 1, 7, 1, "entry_status", 1);
    }

    static void member(PCD_FO hh, int sno, String name, int gender, int age, int marital, Object... more) {
        // List.of is immutable, so it is copied into an ArrayList before the extra pairs are
        // appended.
        List<Object> fields = new ArrayList<>(List.of("s1aq1", name, "s1aq3", gender, "s1aq51", age, "s1aq6", marital, "s1aq10", 1));
        fields.addAll(List.of(more));
        // The list is passed as the varargs array of name/value pairs.
        row(hh, S1AModel.class, sno, fields.toArray());
    }

    /** Stores a completed row of the model for the household (and member), with the given fields. */
    static void row(PCD_FO hh, Class<? extends SectionModel> model, Integer sno, Object... fieldsAndValues) {
        try {
            SectionModel m = model.getDeclaredConstructor().newInstance();
            // The household keys and entry_status 2 come first and the caller's pairs after, so a
            // caller's pair for the same field is set later and wins. sno is added only when
            // non-null, so household-level models can pass null.
            List<Object> fields = new ArrayList<>(List.of("pcode", hh.PCode, "hhno", hh.HHNo, "entry_status", 2));
            if (sno != null) fields.addAll(List.of("sno", sno));
            fields.addAll(List.of(fieldsAndValues));
            // The loop steps by two, so an odd number of entries throws IndexOutOfBoundsException.
            // getField only finds public fields, and a value of the wrong type makes Field.set
            // throw IllegalArgumentException, which is not caught below.
            for (int i = 0; i < fields.size(); i += 2)
                model.getField((String) fields.get(i)).set(m, fields.get(i + 1));
            db().replace(m);
        } catch (ReflectiveOperationException e) {
            // A missing field, constructor or access becomes an AssertionError, so the test fails
            // without every caller declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    static FormDatabase db() {
        // Rows are written through the repository instance tied to the Robolectric application.
        return FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    /** The members the screen's member spinner lists. */
    static List<String> members(ActivitySection section) {
        Spinner spinner = section.findViewById(R.id.spi_1);
        List<String> members = new ArrayList<>();
        // Starting at 1 leaves out position 0, so index i of the returned list is spinner position
        // i + 1.
        for (int i = 1; i < spinner.getCount(); i++)
            members.add(spinner.getItemAtPosition(i).toString());
        return members;
    }

    /** Picks an item of the member (spi_1) or iteration (spi_2) spinner. */
    static void pick(ActivitySection section, int spinner, int position) {
        ((Spinner) section.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are delivered through the main looper, so idling lets the
        // screen react to the new member or iteration before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the open question through its inputs and confirms it. Each value goes to the next
     * input shown (an option group, a check box, a text field or a spinner): option codes (an
     * int[] for check boxes), text (typed into the field in focus), or a spinner position; null
     * passes an input by.
     */
    static void answer(ActivitySection section, String index, Object... values) {
        Question question = section.getQuestionnaireManager().getQuestion(index);
        // The failure message lists the shown questions, with * on each that is not yet confirmed.
        if (question == null)
            fail("question " + index + " not shown; shown: " + shown(section));
        View view = question.getContainer().getView();
        // Value i goes to the i-th visible input. A null still uses up its position, so in s10ag4
        // nine nulls put "0.1" into the tenth input.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null)
                continue;
            // The inputs are collected again for each value, because an earlier answer can show or
            // hide inputs and shift the positions.
            List<View> input = new ArrayList<>(inputs(view, new LinkedHashMap<>()).values()).get(i);
            // For option groups, a code is a 1-based index into the group's buttons: code 2 clicks
            // the second button, and an int[] clicks every listed button.
            if (input.get(0) instanceof EditText) {
                input.get(0).requestFocus();
                ((EditText) input.get(0)).setText(String.valueOf(values[i]));
            } else if (input.get(0) instanceof Spinner)
                ((Spinner) input.get(0)).setSelection((Integer) values[i]);
            else
                for (int code : values[i] instanceof int[] ? (int[]) values[i] : new int[]{(Integer) values[i]})
                    input.get(code - 1).performClick();
            // Idling after each input lets its listeners show or hide later inputs before the next
            // lookup.
            shadowOf(Looper.getMainLooper()).idle();
        }
        view.findViewById(R.id.btn_ask_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A question counts as accepted only when ask-next has LOCKED it. Otherwise the message of
        // the latest dialog is added to the failure, or nothing if no dialog was ever shown.
        if (question.getState() != QuestionStates.LOCKED) {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            fail(index + " refused: " + (alert == null ? "" : shadowOf(alert).getMessage()));
        }
    }

    /** Reopens a confirmed question and answers it again. */
    static void change(ActivitySection section, String index, Object... values) {
        // btn_lock unlocks the confirmed question so answer() can fill it in again. A question
        // that is not shown makes getQuestion return null, and this line then throws
        // NullPointerException rather than failing with the shown list.
        section.getQuestionnaireManager().getQuestion(index).getContainer().getView().findViewById(R.id.btn_lock).performClick();
        answer(section, index, values);
    }

    /** The visible inputs of a view in order: the buttons of an option group are one input. */
    private static Map<View, List<View>> inputs(View view, Map<View, List<View>> inputs) {
        // Returning here drops the hidden view and its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return inputs;
        // A compound button is keyed by its nearest container_rbi ancestor, so all buttons of one
        // group form one input. A button with no such ancestor is an input of its own.
        View key = view;
        if (view instanceof CompoundButton)
            for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent())
                if (((View) p).getId() == R.id.container_rbi) {
                    key = (View) p;
                    break;
                }
        // The input check comes before the ViewGroup branch, so a Spinner, itself a ViewGroup, is
        // one input and its children are not scanned. The LinkedHashMap keeps depth-first layout
        // order.
        if (view instanceof CompoundButton || view instanceof EditText || view instanceof Spinner)
            inputs.computeIfAbsent(key, k -> new ArrayList<>()).add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                inputs(((ViewGroup) view).getChildAt(i), inputs);
        return inputs;
    }

    static List<String> shown(ActivitySection section) {
        List<String> shown = new ArrayList<>();
        for (Question q : section.getQuestionnaireManager().getQuestions())
            shown.add(q.getIndex() + (q.getState() == QuestionStates.LOCKED ? "" : "*"));
        return shown;
    }

    /** A closing button of the section. */
    static View button(ActivitySection section, String index) {
        // Only the askables of the last shown question are searched, because the closing buttons
        // belong to it.
        List<Question> shown = section.getQuestionnaireManager().getQuestions();
        for (Askable a : shown.get(shown.size() - 1).getAdapter().getAskables())
            if (a.getIndex().equals(index))
                return a.getView();
        fail("no button " + index + "; shown: " + shown(section));
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    /** Accepts the confirmation the screen shows. */
    static void confirm() {
        // If no dialog has been shown, getLatestAlertDialog returns null and this throws
        // NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSectionListsOnlyItsEligibleMembers() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // Ali farms his own land, Sara is employed, Teen keeps livestock besides his main work
        row(hh, S1BModel.class, 1, "s1bq1", 1, "s1bq2", 7);
        row(hh, S1BModel.class, 2, "s1bq1", 1, "s1bq2", 1);
        row(hh, S1BModel.class, 4, "s1bq1", 1, "s1bq2", 5, "s1bq9", 1, "s1bq91", 10);
        // Members 3 (age 2), 7 (s1aq10 of 2) and 8 (unfinished roster entry) are not listed in 1B,
        // 2AB or 2C.
        assertEquals(List.of("01. Ali", "02. Sara", "04. Teen", "05. Widow", "06. Girl"), members(open(S1BActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "04. Teen", "05. Widow", "06. Girl"), members(open(S2ABActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "04. Teen", "05. Widow", "06. Girl"), members(open(S2CActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "03. Baby", "04. Teen", "05. Widow", "06. Girl"), members(open(S3CActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "03. Baby", "04. Teen", "05. Widow", "06. Girl"), members(open(S3DActivity.class, hh)));
        // Only member 1 has s1bq2 7. Member 4 enters 10B through s1bq9 and s1bq91, and only member
        // 2, with s1bq2 1, enters 11A and 11B.
        assertEquals(List.of("01. Ali"), members(open(S10AActivity.class, hh)));
        assertEquals(List.of("01. Ali", "04. Teen"), members(open(S10BActivity.class, hh)));
        assertEquals(List.of("02. Sara"), members(open(S11AActivity.class, hh)));
        assertEquals(List.of("02. Sara"), members(open(S11BActivity.class, hh)));

        // row() keys each seeded row by the household's pcode and hhno, so the second roster and
        // the S4A rows belong to household 2.
        hh = login(2);
        roster(hh);
        // Sara and the girl have had a live birth
        row(hh, S4AModel.class, 2, "s4aq0", 1, "s4aq5", 1);
        row(hh, S4AModel.class, 6, "s4aq0", 1, "s4aq5", 1);
        assertEquals(List.of("03. Baby"), members(open(S3AActivity.class, hh)));
        assertEquals(List.of("03. Baby"), members(open(S3BActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "05. Widow", "06. Girl"), members(open(S4AActivity.class, hh)));
        assertEquals(List.of("02. Sara"), members(open(S4BActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara"), members(open(S4CActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "05. Widow"), members(open(S4DActivity.class, hh)));
        assertEquals(List.of("01. Ali", "02. Sara", "05. Widow", "06. Girl"), members(open(S4EActivity.class, hh)));
    }

    @Test
    public void fertilitySavesHerEntryAndHerBirthsAreAskedNext() throws Exception {
        PCD_FO hh = login(2);
        roster(hh);
        S4AActivity fertility = open(S4AActivity.class, hh);
        pick(fertility, R.id.spi_1, 2);
        answer(fertility, "s4aq0", 1);
        // she is married: the roster answers whether she is
        answer(fertility, "s4aq1");
        answer(fertility, "s4aq3", 1);
        answer(fertility, "s4aq4", "20");
        answer(fertility, "s4aq5", 1);
        // The three strings go to s4aq6's three text inputs in order. The first, "1", is the value
        // later read from s4aq6a.
        answer(fertility, "s4aq6", "1", "0", "1");
        answer(fertility, "s4aq7", "1", "0", "0", "0");
        answer(fertility, "s4aq8", 2);
        answer(fertility, "s4aq10", "1");
        answer(fertility, "s4aq11", "1");
        press(fertility, "btn_go_next");
        S4AModel saved = rows(S4AModel.class).get(0);
        assertEquals(List.of(2, 1, 1, 2), List.of(saved.sno, saved.s4aq5, saved.s4aq6a, saved.entry_status));

        // her live births make her the one member of the maternity history; Baby is her first child
        S4BActivity births = open(S4BActivity.class, hh);
        assertEquals(List.of("02. Sara"), members(births));
        pick(births, R.id.spi_1, 1);
        // Questions answered with no values are confirmed as the screen filled them in.
        answer(births, "s4bq0");
        answer(births, "s4bq8", 1);
        answer(births, "s4bg1");
        answer(births, "s4bg2");
        answer(births, "s4bq7");
        press(births, "btn_go_next");
        assertOpens(S4CActivity.class, births);
        S4BModel birth = rows(S4BModel.class).get(0);
        // The saved birth is keyed by member 2 and iteration 1, and it is completed.
        assertEquals(List.of(2, 1, 3, 2), List.of(birth.sno, birth.ino, birth.s4bq8, birth.entry_status));
        assertEquals("Baby", birth.s4bq2);
    }

    @Test
    public void aButtonBesideAFieldFillsItIn() throws Exception {
        PCD_FO hh = login(2);
        roster(hh);
        // Sara's unfinished entry, saved when the presence question could be left empty
        row(hh, S4DModel.class, 2, "entry_status", 1);
        S4DActivity care = open(S4DActivity.class, hh);
        pick(care, R.id.spi_1, 2);
        // the presence question is not confirmed without an answer
        Question presence = care.getQuestionnaireManager().getQuestion("s4dq0");
        // Ask-next on an empty question leaves it UNLOCKED. answer() checks for exactly this state
        // to report a refused answer.
        presence.getContainer().getView().findViewById(R.id.btn_ask_next).performClick();
        assertEquals(QuestionStates.UNLOCKED, presence.getState());
        answer(care, "s4dq0", 1);
        answer(care, "s4dg1", 1, 2, 2, 2);
        // the second button beside s4dq14 fills in 99
        care.getQuestionnaireManager().getQuestion("s4dg2").getContainer().getView().findViewById(R.id.btn_2).performClick();
        answer(care, "s4dg2", 1, 1, 2, 1);
        // getAnswerFrom returns one array per input: index 4 is the fifth input, after the four
        // answered with 1, 1, 2, 1.
        assertEquals(99, care.getQuestionnaireManager().getAnswerFrom("s4dg2")[4][0].toInt());
    }

    @Test
    public void agricultureSectionsSaveTheirItemTables() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        row(hh, S1BModel.class, 1, "s1bq1", 1, "s1bq2", 7);
        S10AActivity land = open(S10AActivity.class, hh);
        pick(land, R.id.spi_1, 1);
        answer(land, "s10ag1", 1, "0.3");
        answer(land, "s10ag2", 2);
        answer(land, "s10ag3", 2);
        // the land he owns is under his own operation (Q9-A, filled in), all of it cultivated (0.1 + 0.2 makes 0.3)
        answer(land, "s10ag4", null, null, null, null, null, null, null, null, null, "0.1", "0.2", null, "0.3");
        answer(land, "s10ag5");
        answer(land, "s10ag6", 1, 1, "5", "100", "40", "60");
        // The option code is followed by the text "5", saved as the agriculture input's a.
        answer(land, "s10ag7", 1, "5");
        answer(land, "s10ag8", 2, "1", "1", "1", "1");
        press(land, "btn_go_next");
        assertOpens(S10BActivity.class, land);
        assertEquals(2, (int) rows(S10AModel.class).get(0).entry_status);
        CropProduction crop = rows(CropProduction.class).get(0);
        // The crop row holds the option and the four typed amounts from s10ag6: 5, 100, 40 and 60.
        assertEquals(List.of(1, 123, 1, 5, 100, 40, 60), List.of(crop.sno, crop.code, crop.q2a, crop.q2b, crop.q2c, crop.q2d, crop.q2e));
        AgricultureInput input = rows(AgricultureInput.class).get(0);
        assertEquals(List.of(140, 5), List.of(input.code, input.a));

        land = open(S10AActivity.class, hh);
        pick(land, R.id.spi_1, 1);
        // the answers come back up to the questions left empty; his crops follow them
        answer(land, "s10ag5");
        assertEquals(1, land.getQuestionnaireManager().getAnswerFrom("s10ag6")[0][0].toInt());
        // Holding the crop count before the second save shows that reopening rewrites the crops
        // and does not duplicate them.
        int crops = rows(CropProduction.class).size();
        answer(land, "s10ag6");
        answer(land, "s10ag7");
        answer(land, "s10ag8");
        press(land, "btn_go_next");
        assertEquals(crops, rows(CropProduction.class).size());

        S10BActivity livestock = open(S10BActivity.class, hh);
        pick(livestock, R.id.spi_1, 1);
        answer(livestock, "s10bq0", 1);
        // The option code 1 is followed by six typed amounts, of which the first, third and sixth
        // are checked on the saved animal row.
        answer(livestock, "s10bg1", 1, "2", "1", "3", "4", "5", "6");
        answer(livestock, "s10bg2");
        answer(livestock, "s10bg3", 1, "100", "50");
        press(livestock, "btn_go_next");
        assertOpens(S11AActivity.class, livestock);
        assertEquals(2, (int) rows(S10BModel.class).get(0).entry_status);
        DomesticAnimalValue animal = rows(DomesticAnimalValue.class).get(0);
        assertEquals(List.of(155, 2, 1, 3, 6), List.of(animal.code, animal.q1, animal.q2, animal.q3a, animal.q3d));
        LivestockExpense expense = rows(LivestockExpense.class).get(0);
        assertEquals(List.of(177, 100, 50), List.of(expense.code, expense.a, expense.b));
    }

    @Test
    public void homeProduceWorksOutEachItemAndItsTotalAndIsSavedAgain() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        row(hh, S1BModel.class, 1, "s1bq1", 1, "s1bq2", 7);
        for (int pass = 0; pass < 2; pass++) {
            S10BActivity livestock = open(S10BActivity.class, hh);
            pick(livestock, R.id.spi_1, 1);
            answer(livestock, "s10bq0", 1);
            answer(livestock, "s10bg1");
            // each product is worked out as the amounts are typed: 3 x 12 and 2 x 6 (kept as they are when reopened)
            answer(livestock, "s10bg2", pass == 0 ? new Object[]{1, "3", "12", null, 1, "2", "6"} : new Object[0]);
            answer(livestock, "s10bg3");
            press(livestock, "btn_go_next");
            assertOpens(S11AActivity.class, livestock);
            List<String> produce = new ArrayList<>();
            for (HomeProduce item : rows(HomeProduce.class))
                produce.add(item.code + ": " + item.a + " " + item.b + " " + item.c);
            // Item 176 is the total: 36 + 12 = 48, with a and b left null. Both passes expect the
            // same rows, so the second save, which passes no new values, changes nothing.
            assertEquals(List.of("166: 3 12 36", "167: 2 6 12", "176: null null 48"), produce);
        }
    }

    @Test
    public void employmentKeepsTheEstablishmentSheetsInStep() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // Sara is an employee
        S1BActivity section = open(S1BActivity.class, hh);
        pick(section, R.id.spi_1, 2);
        answer(section, "s1bq1", 1);
        answer(section, "s1bq2", 1);
        answer(section, "s1bq3", "41");
        answer(section, "s1bq4", "12");
        answer(section, "s1bq5", 3);
        answer(section, "s1bg2", 2);
        answer(section, "s1bq12", "20");
        answer(section, "s1bq13", "30");
        answer(section, "s1bq14", 4);
        press(section, "btn_go_next");
        S1BModel saved = rows(S1BModel.class).get(0);
        assertEquals(2, (int) saved.sno);
        assertEquals(1, (int) saved.s1bq2);
        assertEquals(2, (int) saved.entry_status);
        // an employee's main occupation opens sheet 1 of sections 11A and 11B
        List<S11AModel> expenses = rows(S11AModel.class);
        List<S11BModel> revenues = rows(S11BModel.class);
        assertEquals(1, expenses.size());
        // Fields are sno, ino, ocpType, entry_status and status: one sheet for member 2, numbered
        // 1, unfinished (entry_status 1) and open (status 1).
        assertEquals(List.of(2, 1, 1, 1, 1), List.of(expenses.get(0).sno, expenses.get(0).ino, expenses.get(0).ocpType, expenses.get(0).entry_status, expenses.get(0).status));
        assertEquals(List.of(2, 1, 1, 1), List.of(revenues.get(0).sno, revenues.get(0).ino, revenues.get(0).ocpType, revenues.get(0).status));

        // reopened, her answers are back; another kind of work closes the sheets
        section = open(S1BActivity.class, hh);
        pick(section, R.id.spi_1, 2);
        assertEquals(1, section.getQuestionnaireManager().getAnswerFrom("s1bq2")[0][0].toInt());
        assertEquals(QuestionStates.LOCKED, section.getQuestionnaireManager().getQuestion("s1bq14").getState());
        change(section, "s1bq2", 2);
        press(section, "btn_go_next");
        assertEquals(2, (int) rows(S1BModel.class).get(0).s1bq2);
        // The sheets are kept as rows with status 0, not deleted, since get(0) still finds them.
        assertEquals(0, (int) rows(S11AModel.class).get(0).status);
        assertEquals(0, (int) rows(S11BModel.class).get(0).status);

        // an own-account main occupation reopens sheet 1, a secondary employment takes sheet 2
        section = open(S1BActivity.class, hh);
        pick(section, R.id.spi_1, 2);
        change(section, "s1bq2", 3);
        // Option 1 followed by "10" and "15" answers the secondary employment, which gives the
        // sheets at index 1 an ino of 2.
        change(section, "s1bg2", 1, 1, "10", "15");
        press(section, "btn_go_next");
        expenses = rows(S11AModel.class);
        assertEquals(List.of(1, 1, 1), List.of(expenses.get(0).ino, expenses.get(0).ocpType, expenses.get(0).status));
        assertEquals(List.of(2, 2, 1), List.of(expenses.get(1).ino, expenses.get(1).ocpType, expenses.get(1).status));
        // The 11B sheet 1 is open again, and an 11B sheet 2 exists.
        assertEquals(List.of(1, 2), List.of(rows(S11BModel.class).get(0).status, rows(S11BModel.class).get(1).ino));
    }

    @Test
    public void aMemberSectionGoesOnWithItsNextMemberThenTheNextSection() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // Ali and Teen work on farms, Teen besides his main work: both are asked about livestock
        row(hh, S1BModel.class, 1, "s1bq1", 1, "s1bq2", 7);
        row(hh, S1BModel.class, 4, "s1bq1", 2, "s1bq9", 1, "s1bq91", 8);
        S10BActivity livestock = open(S10BActivity.class, hh);
        pick(livestock, R.id.spi_1, 1);
        answer(livestock, "s10bq0", 2);
        press(livestock, "btn_go_next");
        // The press moves on to the next eligible member through queued work, so the looper is
        // idled before the spinner is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("04. Teen", ((Spinner) livestock.findViewById(R.id.spi_1)).getSelectedItem().toString());
        // Only s10bq0 is shown and unconfirmed, so the screen was reset for the new member.
        assertEquals(List.of("s10bq0*"), shown(livestock));
        answer(livestock, "s10bq0", 2);
        press(livestock, "btn_go_next");
        assertOpens(S11AActivity.class, livestock);
        List<S10BModel> saved = rows(S10BModel.class);
        // Both members' rows are saved as completed, in sno order 1 then 4.
        assertEquals(List.of(1, 4, 2, 2), List.of(saved.get(0).sno, saved.get(1).sno, saved.get(0).entry_status, saved.get(1).entry_status));
    }

    @Test
    public void goingOnPassesOverTheSectionsWithNoEligibleMember() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // no one farms, keeps livestock or runs an establishment: 10A to 11B have no member; 9B's
        // btn_go_next opens 10A, and each of them opens the next, up to the balance sheet
        Activity section = open(S10AActivity.class, hh);
        for (Class<? extends Activity> next : List.of(S10BActivity.class, S11AActivity.class, S11BActivity.class, S12Activity.class)) {
            // The intent each screen started is rebuilt with setup(), which runs the create, start
            // and resume steps, so the chain follows the real navigation.
            Intent intent = shadowOf(section).getNextStartedActivity();
            assertEquals(next.getName(), intent.getComponent().getClassName());
            section = Robolectric.buildActivity(next, intent).setup().get();
        }
        // The balance-sheet screen opens with its first question, part1, waiting for an answer.
        assertEquals(List.of("part1*"), shown((ActivitySection) section));
        // a resumed form opens there too
        assertEquals(MetaManifest.getInstance().getSectionNumberFromClass(S12Activity.class),
                (int) FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getFCS(hh.PCode, hh.HHNo).getSection());
    }

    @Test
    public void aReopenedEntryKeepsTheInputsItsAnswersHidAndSavesAgain() throws Exception {
        PCD_FO hh = login(1);
        roster(hh);
        // saved is null in the first pass, so the first pass checks fixed values and the second
        // checks that it saved the same row again.
        List<Object> saved = null;
        for (int pass = 0; pass < 2; pass++) {
            S3CActivity health = open(S3CActivity.class, hh);
            pick(health, R.id.spi_1, 1);
            // The askables are taken before any answer, so the same views are checked for
            // visibility in both passes.
            Askable[] g1 = health.getQuestionnaireManager().getQuestion("s3cg1").getAdapter().getAskables();
            if (pass == 0) {
                // answer 4 of s3cq1 hides s3cq2 and the s3cq3 group
                answer(health, "s3cg1", 4);
                answer(health, "s3cq5", new int[]{1});
                answer(health, "s3cg2", 2);
                answer(health, "s3cq8", 2);
                answer(health, "s3cg3", 2);
                answer(health, "s3cq12", new int[]{1});
                answer(health, "s3cq13", 1);
            } else
                // reopened, they stay hidden and every saved question after them is back
                assertEquals(List.of("s3cg1", "s3cq5", "s3cg2", "s3cq8", "s3cg3", "s3cq12", "s3cq13", "*"), shown(health));
            // isShown is false for both because answer 4 hides them in the first pass and they
            // stay hidden when the entry is reopened in the second.
            assertEquals(List.of(false, false), List.of(g1[1].getView().isShown(), g1[2].getView().isShown()));
            press(health, "btn_go_next");
            S3CModel row = rows(S3CModel.class).get(0);
            // String.valueOf turns null fields into "null" strings, because List.of would throw on
            // a null element.
            List<Object> now = List.of(row.sno, row.s3cq1, String.valueOf(row.s3cq2), String.valueOf(row.s3cq3), row.s3cq51, row.s3cq13, row.entry_status);
            assertEquals(saved == null ? List.of(1, 4, "null", "null", 1, 1, 2) : saved, now);
            saved = now;
        }
    }
}
