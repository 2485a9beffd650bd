/*
 * Robolectric tests of the household list. Each test starts with the male enumerator logged in and
 * the household tables emptied. It writes PCD_FO rows, plus S0 and information rows for forms that
 * are started or closed, and opens the list on one block through its spinner. It then checks the
 * rows shown, the status column in the database and the screen that a row's button starts. Because
 * loginWithNoHouseholds makes AsyncTasks run inline and pick idles the main looper, the list is
 * complete when pick returns. SupportCentreActivityTest reuses the static login, household and db
 * helpers.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.online.BlockBoundary;
import pk.gov.rendanix.hies.activities.sections.S1BActivity;
import pk.gov.rendanix.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class SelectHouseholdActivityTest {

    /** Logs an enumerator of the given gender (1 male, 2 female) in and empties the tables the household screens read. */
    static void loginWithNoHouseholds(int gender) {
        // Sets the logged-in enumerator for the whole app; the same id later goes into the
        // completion-code hash that the male enumerator's test expects.
        CustomApplication.setLoginPayload(new LoginPayload("3520100000011", "Imran Ali", "Enumerator", gender,
                SystemUtils.getUnixTs() + 3600, "token", CustomApplication.getApplicationVersionCode(), 1));
        // Each table is named after its model's simple class name, so one DELETE per model clears
        // the households, S0 and information rows, saved form contexts and block boundaries left
        // by an earlier test.
        for (Class<?> table : new Class<?>[]{PCD_FO.class, S0Model.class, InformationModel.class, FormContext.class, BlockBoundary.class})
            db().getWritableDatabase().execSQL("DELETE FROM " + table.getSimpleName());
        // Runs AsyncTask work at once on the calling thread, so the screen's background loading
        // has finished before the test looks at its views.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static FormDatabase db() {
        // Goes through the same repository singleton as the app, so rows written here are the ones
        // the screens read.
        return FormRepository.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    /** An assigned household of the block (Urban_Rural 1 rural, 2 urban), 0.001 degree apart going north. */
    static PCD_FO household(String block, int hhNo, int status, int urbanRural) {
        PCD_FO household = new PCD_FO();
        household.PCode = "P" + block;
        household.EBCode = block;
        household.HHNo = hhNo;
        // HHSNo is set equal to HHNo.
        household.HHSNo = hhNo;
        household.status = status;
        household.Urban_Rural = urbanRural;
        household.HeadName = "Head " + hhNo;
        // Latitude rises by 0.001 per household number; for example, household 3 sits at 31.503.
        household.Latitude = 31.5 + hhNo / 1000.0;
        household.Longitude = 74.3;
        household.markedGeo = "NULL";
        db().replace(household);
        return household;
    }

    /** A household's S0 row: the form started (entry_status 1), closed with formStatus when given. */
    static void started(PCD_FO household, Integer formStatus) {
        S0Model s0 = new S0Model();
        s0.pcode = household.PCode;
        s0.hhno = household.HHNo;
        s0.ebcode = household.EBCode;
        // entry_status 1 marks the S0 form as started; with a null formStatus no information row
        // is written, so the household is in progress rather than closed.
        s0.entry_status = 1;
        s0.form_status = formStatus;
        db().replace(s0);
        if (formStatus != null) {
            InformationModel information = new InformationModel();
            information.pcode = household.PCode;
            information.hhno = household.HHNo;
            // The information row is written as finished (entry_status 2) with the same form
            // status as the S0 row.
            information.entry_status = 2;
            information.form_status = formStatus;
            db().replace(information);
        }
    }

    /**
     * setup() takes the activity through create, start and resume, so the spinner is filled before
     * the loop looks for the block.
     */
    static SelectHouseholdActivity pick(String block) {
        SelectHouseholdActivity activity = Robolectric.buildActivity(SelectHouseholdActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spi);
        // Selects the entry labelled "EB-" + block; when no entry matches, the spinner keeps its
        // default selection.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals("EB-" + block)) spinner.setSelection(i);
        // Runs the work posted by the selection, which fills the household list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ViewGroup rows(SelectHouseholdActivity activity) {
        return activity.findViewById(R.id.container_hh);
    }

    /**
     * Rows are found by the tag the screen sets, HHNo + "@" + PCode, e.g. "1@P100001" for
     * household 1 of block 100001; the method throws an AssertionError when no row matches.
     */
    static View row(SelectHouseholdActivity activity, PCD_FO household) {
        ViewGroup rows = rows(activity);
        for (int i = 0; i < rows.getChildCount(); i++)
            if ((household.HHNo + "@" + household.PCode).equals(rows.getChildAt(i).getTag(R.id.hh_item_tag_id)))
                return rows.getChildAt(i);
        throw new AssertionError("no row for household " + household.HHNo);
    }

    @Before
    public void setUp() {
        // Every test starts as the male enumerator (gender 1).
        loginWithNoHouseholds(1);
    }

    @Test
    public void beginOpensTheLocatorOfAPendingHousehold() {
        PCD_FO first = household("100001", 1, 1, 1);
        // Households 2 and 3 are active (status 1) and households 4 to 10 are reserved (status 0).
        for (int hh = 2; hh <= 10; hh++) household("100001", hh, hh <= 3 ? 1 : 0, 1);
        SelectHouseholdActivity activity = pick("100001");

        // a rural block is topped up to 8 active households from its reserved ones
        assertEquals(8, rows(activity).getChildCount());
        // The top-up is stored: households 1 to 3 plus five unlocked reserved ones give 8 active
        // rows in the table.
        assertEquals(8, db().getCount(PCD_FO.class, "EBCode=? AND status=?", "100001", "1"));
        // Picking the block also records it as the selected block on the login payload.
        assertEquals("EB-100001", CustomApplication.getLoginPayload().getSelectedBlock());

        // a pending row opens on a tap of its header
        View begin = row(activity, first).findViewById(R.id.btn_begin);
        // The Begin button stays hidden until the row's header is tapped.
        assertFalse(begin.isShown());
        row(activity, first).findViewById(R.id.header).performClick();
        assertTrue(begin.isShown());
        begin.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormBeginnerActivity.class.getName(), next.getComponent().getClassName());
        // The form context passed on carries the household's PCode and number.
        FormContext context = (FormContext) next.getSerializableExtra("form_section_context");
        assertEquals("P100001", context.getPCode());
        assertEquals(1, (int) context.getHHNo());
        // The list finishes itself after starting the locator.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUrbanBlockIsToppedUpToSixAndReopensReservedHouseholdsWithData() {
        household("100002", 1, 1, 2);
        for (int hh = 2; hh <= 10; hh++) household("100002", hh, 0, 2);
        // Household 10 gets an S0 row that is started but not closed.
        started(db().selectRow(PCD_FO.class, "EBCode=? AND HHNo=?", new String[]{"100002", "10"}), null);
        SelectHouseholdActivity activity = pick("100002");

        // household 10 is reopened but, not being closed, does not count: 1 + 5 unlocked + 10
        assertEquals(7, rows(activity).getChildCount());
        assertEquals(1, db().getCount(PCD_FO.class, "EBCode=? AND HHNo=? AND status=?", "100002", "10", "1"));
        // Household 7 stays reserved: households 2 to 6 are unlocked, and with household 1 they
        // make the urban quota of 6.
        assertEquals(0, db().getCount(PCD_FO.class, "EBCode=? AND HHNo=? AND status=?", "100002", "7", "1"));
    }

    @Test
    public void resumeOpensTheSavedSection() {
        PCD_FO household = household("100003", 1, 1, 1);
        started(household, null);
        // The saved context points at section 1B, so Resume must open that section's screen
        // directly.
        int section = MetaManifest.getInstance().getSectionNumberFromClass(S1BActivity.class);
        FormRepository.getInstance(RuntimeEnvironment.getApplication()).getUtilsDao()
                .setFormContext(new FormContext(household.PCode, household.HHNo, section));
        SelectHouseholdActivity activity = pick("100003");

        Button resume = row(activity, household).findViewById(R.id.btn_begin);
        assertEquals("Resume", resume.getText().toString());
        assertTrue(resume.isShown());
        resume.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(S1BActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(section, (int) ((FormContext) next.getSerializableExtra("form_section_context")).getSection());
    }

    @Test
    public void aClosedHouseholdOpensForUpdateWithTheCompletionCodeForTheMaleEnumerator() {
        PCD_FO household = household("100004", 1, 1, 1);
        // Form status 1 closes the household as completed.
        started(household, 1);
        SelectHouseholdActivity activity = pick("100004");
        View row = row(activity, household);

        assertEquals("Completed", ((TextView) row.findViewById(R.id.th_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.container_completion_code).getVisibility());
        // The expected code is the MD5 of the enumerator id, block, household number and form
        // status joined as one string, taking characters 1 to 5 and upper-casing them.
        String code = SystemUtils.MD5("3520100000011" + "100004" + 1 + 1).substring(1, 6).toUpperCase();
        assertEquals("Completion Code: " + code, ((TextView) row.findViewById(R.id.td_completion_code)).getText().toString());
        row.findViewById(R.id.btn_begin).performClick();
        // A closed household's button opens the form menu instead of the locator.
        assertEquals(FormMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the female enumerator gets no code
        loginWithNoHouseholds(2);
        household = household("100004", 1, 1, 1);
        started(household, 1);
        assertEquals(View.GONE, row(pick("100004"), household).findViewById(R.id.container_completion_code).getVisibility());
    }
}
