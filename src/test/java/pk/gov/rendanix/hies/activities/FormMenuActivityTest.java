/*
 * Robolectric tests of the household form menu, plus helpers that the other screen tests import
 * statically. login resets the app's singletons, empties every model table and writes the
 * households that later calls use. Tests then write rows with db, open a screen with intentFor and
 * open, drive it with answer and press, and read the screen it started with next and assertOpens.
 * login has to run first in each test, because db and every helper after it reach whichever
 * repository that login set up.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGrid;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonProgressInput;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.sections.S1AActivity;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S5AModel;
import pk.gov.rendanix.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class FormMenuActivityTest {
    static final String MALE = "3520100000011";

    /**
     * Logs an enumerator of the gender in (its module and database) with one started household,
     * P100001 / EB 100001 / HH 1, and its reserved neighbours HH 2 and 5. The screens' background
     * database operations (the deletes of unchecked items) run in place, so rows read after a
     * press are settled.
     */
    static PCD_FO login(int gender) throws Exception {
        // Makes each paused AsyncTask run on the calling thread, so the background work has
        // finished by the time execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The gender chooses which of the two IDs logs in. The expiry is one hour ahead and the
        // version is the app's current one, matching the stored login that LoginActivityTest
        // expects to be reused.
        CustomApplication.setLoginPayload(new LoginPayload(gender == 1 ? MALE : "3520100000022", "Enumerator", "Enumerator", gender,
                SystemUtils.getUnixTs() + 3600, "token", CustomApplication.getApplicationVersionCode(), 1));
        // Drops the cached manifest and repository, so the next db() call builds them for this
        // login instead of reusing the previous test's.
        LoginActivityTest.newProcess();
        // Empties every table the manifest lists, so rows left by an earlier test, or by the other
        // gender's login, cannot change counts or progress.
        for (Class<?> table : MetaManifest.getInstance().getModels())
            db().getWritableDatabase().execSQL("DELETE FROM `" + table.getSimpleName() + "`");
        PCD_FO hh = null;
        // Household 1 is written with status 1 and households 2 and 5 with status 0; the
        // replacement test in InformationActivityTest relies on that split.
        for (int no : new int[]{1, 2, 5}) {
            PCD_FO pcd = new PCD_FO();
            pcd.PCode = "P100001";
            pcd.EBCode = "100001";
            pcd.HHNo = pcd.HHSNo = no;
            pcd.status = no == 1 ? 1 : 0;
            pcd.Urban_Rural = 1;
            pcd.Assignee = "{\"male\":\"" + MALE + "\",\"female\":\"3520100000022\"}";
            db().replace(pcd);
            // Keeps the first row written, household 1, as the return value.
            if (hh == null) hh = pcd;
        }
        // The menu's Zero Section button hands this row to its screen, as the second test checks
        // by hhno.
        S0Model s0 = new S0Model();
        s0.pcode = hh.PCode;
        s0.hhno = hh.HHNo;
        s0.ebcode = hh.EBCode;
        s0.entry_status = 1;
        db().replace(s0);
        return hh;
    }

    static FormDatabase db() {
        return FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static <T> List<T> rows(Class<T> model) {
        return db().selectRows(model);
    }

    /**
     * Carries the household key and the screen's own section number, looked up from its class,
     * under the extra name the screens read.
     */
    static Intent intentFor(Class<?> screen, PCD_FO hh) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("form_section_context",
                new FormContext(hh.PCode, hh.HHNo, MetaManifest.getInstance().getSectionNumberFromClass(screen)));
    }

    /**
     * setup runs create, start and resume, so the screen's questions and views exist when this
     * returns.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity activity) {
        // Takes the next intent off the shadow's queue. Each call consumes one, so call it once
        // per press.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A roster member: completed, present, of the given age and marital status. */
    static S1AModel member(PCD_FO hh, int sno, String name, int relation, int gender, int age, int marital) {
        S1AModel m = new S1AModel();
        m.pcode = hh.PCode;
        m.hhno = hh.HHNo;
        m.sno = sno;
        m.s1aq1 = name;
        m.s1aq2 = relation;
        m.s1aq3 = gender;
        m.s1aq51 = age;
        m.s1aq6 = marital;
        m.s1aq10 = 1;
        // Callers can lower entry_status afterwards to get an unfinished member, as the first test
        // does.
        m.entry_status = 2;
        db().replace(m);
        return m;
    }

    /** Answers a shown question as the enumerator does: picks option codes or types values, then confirms. */
    static void answer(ActivitySection activity, String index, Object... values) {
        // A question that the flow has not reached yet is not in the manager, so the failure lists
        // the shown indexes to make a wrong path easy to spot.
        Question question = activity.getQuestionnaireManager().getQuestion(index);
        if (question == null) {
            List<String> shown = new ArrayList<>();
            for (Question q : activity.getQuestionnaireManager().getQuestions()) shown.add(q.getIndex());
            fail("question " + index + " not shown; shown: " + shown);
        }
        View view = question.getContainer().getView();
        List<View> inputs = inputs(view);
        // The first input decides the kind. For options, values[0] is a 1-based code, so 3 clicks
        // the third option. Otherwise each value fills the text fields in order, and a non-text
        // input at that position throws ClassCastException.
        if (inputs.get(0) instanceof CompoundButton)
            inputs.get((Integer) values[0] - 1).performClick();
        else
            for (int i = 0; i < values.length; i++)
                ((EditText) inputs.get(i)).setText(String.valueOf(values[i]));
        // Confirming through the question's own next button moves the flow on; later answer calls
        // depend on the questions it reveals.
        view.findViewById(pk.gov.rendanix.formbuilder.R.id.btn_ask_next).performClick();
    }

    /** The options and text fields of a question's view, in order. */
    static List<View> inputs(View view) {
        List<View> inputs = new ArrayList<>();
        // Walks the view tree depth-first, so options and fields come back in layout order. A
        // CompoundButton or EditText is treated as a leaf and is not searched further.
        if (view instanceof CompoundButton || view instanceof EditText)
            inputs.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                inputs.addAll(inputs(((ViewGroup) view).getChildAt(i)));
        return inputs;
    }

    /** A closing button of the section, or a button of the form menu's grids. */
    static ButtonInput button(ActivitySection activity, String index) {
        // Only QuestionActor questions are searched. Grid buttons sit one level deeper, among a
        // GroupInputGrid's sub-inputs. The first index match wins, and a match that is not a
        // ButtonInput throws ClassCastException.
        for (Question q : activity.getQuestionnaireManager().getQuestions()) {
            if (!(q instanceof QuestionActor)) continue;
            for (Askable a : q.getAdapter().getAskables()) {
                if (a.getIndex().equals(index)) return (ButtonInput) a;
                if (a instanceof GroupInputGrid)
                    for (SingularInput b : ((GroupInputGrid) a).getSubInputs())
                        if (b.getIndex().equals(index)) return (ButtonInput) b;
            }
        }
        // fail throws, so the return below exists only for the compiler.
        fail("no button " + index);
        return null;
    }

    static void press(ActivitySection activity, String index) {
        button(activity, index).getView().performClick();
    }

    private static int progress(FormMenuActivity menu, String section) {
        ButtonProgressInput b = (ButtonProgressInput) button(menu, section);
        // A disabled button marks a locked section and is reported as -1, so one int holds both
        // the lock state and the percentage; 0 means open but untouched.
        return b.getView().isEnabled() ? b.getProgress() : -1;
    }

    @Test
    public void eachModuleListsItsSectionsWithProgress() throws Exception {
        PCD_FO hh = login(1);
        FormMenuActivity menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        // with no roster every member section is locked; the roster and household sections are open
        assertEquals(0, progress(menu, "1A-Roster"));
        assertEquals(-1, progress(menu, "1B-Employment"));
        assertEquals(-1, progress(menu, "11A-Non-Agricultural Establishment (Expenses)"));
        assertEquals(0, progress(menu, "5A-Housing"));

        // One completed member plus one moved back to entry_status 1 makes one of two done, so the
        // test expects 50 for the roster. One completed housing row gives 100, and 1B opens once
        // the roster has members.
        member(hh, 1, "Aslam", 1, 1, 40, 2);
        S1AModel child = member(hh, 2, "Sana", 3, 2, 8, 1);
        child.entry_status = 1;
        db().replace(child);
        S5AModel housing = new S5AModel();
        housing.pcode = hh.PCode;
        housing.hhno = hh.HHNo;
        housing.entry_status = 2;
        db().replace(housing);
        // The menu is built again so that it reads the newly written rows.
        menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        assertEquals(50, progress(menu, "1A-Roster"));
        assertEquals(0, progress(menu, "1B-Employment"));
        assertEquals(100, progress(menu, "5A-Housing"));

        // the female module: her sections 3A and 3B, locked while no member is under 5
        hh = login(2);
        member(hh, 51, "Aslam", 1, 1, 40, 2);
        menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        assertEquals(100, progress(menu, "1A-Roster"));
        assertEquals(-1, progress(menu, "3A-Diarrhoea"));
        assertEquals(-1, progress(menu, "3B-Immunization"));
        assertEquals(0, progress(menu, "2AB-Education"));
    }

    @Test
    public void buttonsOpenTheirScreensAndExitKeepsTheMenu() throws Exception {
        PCD_FO hh = login(1);
        FormMenuActivity menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        press(menu, "1A-Roster");
        Intent roster = next(menu);
        assertOpens(S1AActivity.class, roster);
        // The roster screen's context carries section 3.
        assertEquals(3, (int) ((FormContext) roster.getSerializableExtra("form_section_context")).getSection());

        menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        press(menu, "Zero Section");
        Intent zero = next(menu);
        assertOpens(ZeroSectionActivity.class, zero);
        // The zero-section screen receives the S0Model row that login wrote, matched here by hhno.
        assertEquals(hh.HHNo, ((S0Model) zero.getSerializableExtra("action_form_model")).hhno);

        menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        press(menu, "Close Household");
        assertOpens(InformationActivity.class, next(menu));

        menu = open(FormMenuActivity.class, intentFor(FormMenuActivity.class, hh));
        press(menu, "Exit Form");
        assertOpens(SelectHouseholdActivity.class, next(menu));
        // Exit finishes the menu and stores the household's form context through the utils DAO;
        // the test expects section 2 in it.
        assertTrue(menu.isFinishing());
        FormContext saved = FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao().getFCS(hh.PCode, hh.HHNo);
        assertEquals(2, (int) saved.getSection());
    }
}
