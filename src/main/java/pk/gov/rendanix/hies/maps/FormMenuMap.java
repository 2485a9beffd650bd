/*
 * Builds the household form menu: one progress button per questionnaire section, a few navigation
 * buttons and an information grid, laid out in one of two groupings chosen by the logged-in user's
 * gender code. initQuestions first counts active roster members, then asks the nested
 * SectionProgressCalculator for each section's percentage. It passes each result to
 * setupSectionButton, which sets the bar, turns it green at 99 or more, or locks the button when
 * the result is null. The calculator reads section entries for the activity's form context through
 * its view model and checks models and sections against the shared MetaManifest instance. Every
 * button handler starts another activity and then finishes the menu.
 */
package pk.gov.rendanix.hies.maps;

import android.content.Intent;
import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridButton;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridData;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonProgressInput;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.activities.FormMenuActivity;
import pk.gov.rendanix.hies.activities.InformationActivity;
import pk.gov.rendanix.hies.activities.MergeBalanceSheetActivity;
import pk.gov.rendanix.hies.activities.MergeRosterActivity;
import pk.gov.rendanix.hies.activities.Section6;
import pk.gov.rendanix.hies.activities.SelectHouseholdActivity;
import pk.gov.rendanix.hies.activities.sections.S10AActivity;
import pk.gov.rendanix.hies.activities.sections.S10BActivity;
import pk.gov.rendanix.hies.activities.sections.S11AActivity;
import pk.gov.rendanix.hies.activities.sections.S11BActivity;
import pk.gov.rendanix.hies.activities.sections.S12Activity;
import pk.gov.rendanix.hies.activities.sections.S1AActivity;
import pk.gov.rendanix.hies.activities.sections.S1BActivity;
import pk.gov.rendanix.hies.activities.sections.S2ABActivity;
import pk.gov.rendanix.hies.activities.sections.S2CActivity;
import pk.gov.rendanix.hies.activities.sections.S3AActivity;
import pk.gov.rendanix.hies.activities.sections.S3BActivity;
import pk.gov.rendanix.hies.activities.sections.S3CActivity;
import pk.gov.rendanix.hies.activities.sections.S3DActivity;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.activities.sections.S4BActivity;
import pk.gov.rendanix.hies.activities.sections.S4CActivity;
import pk.gov.rendanix.hies.activities.sections.S4DActivity;
import pk.gov.rendanix.hies.activities.sections.S4EActivity;
import pk.gov.rendanix.hies.activities.sections.S5AActivity;
import pk.gov.rendanix.hies.activities.sections.S5BActivity;
import pk.gov.rendanix.hies.activities.sections.S5CActivity;
import pk.gov.rendanix.hies.activities.sections.S5DActivity;
import pk.gov.rendanix.hies.activities.sections.S6AActivity;
import pk.gov.rendanix.hies.activities.sections.S6BActivity;
import pk.gov.rendanix.hies.activities.sections.S6CActivity;
import pk.gov.rendanix.hies.activities.sections.S6DActivity;
import pk.gov.rendanix.hies.activities.sections.S6EActivity;
import pk.gov.rendanix.hies.activities.sections.S7Activity;
import pk.gov.rendanix.hies.activities.sections.S8Activity;
import pk.gov.rendanix.hies.activities.sections.S9AActivity;
import pk.gov.rendanix.hies.activities.sections.S9BActivity;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S10BModel;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S2ABModel;
import pk.gov.rendanix.hies.models.S2CModel;
import pk.gov.rendanix.hies.models.S3AModel;
import pk.gov.rendanix.hies.models.S3BModel;
import pk.gov.rendanix.hies.models.S3CModel;
import pk.gov.rendanix.hies.models.S3DModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4BModel;
import pk.gov.rendanix.hies.models.S4CModel;
import pk.gov.rendanix.hies.models.S4DModel;
import pk.gov.rendanix.hies.models.S4EModel;
import pk.gov.rendanix.hies.models.S5AModel;
import pk.gov.rendanix.hies.models.S5BModel;
import pk.gov.rendanix.hies.models.S5CModel;
import pk.gov.rendanix.hies.models.S5DModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;

/**
 * Holds the menu's activity, the manifest singleton and a calculator bound to the same activity;
 * every progress figure and every navigation target comes from these three.
 */
public class FormMenuMap extends QuestionnaireMap {

    /**
     * Used both as the Android context for each Intent and as the source of the view model, the
     * form contexts and finish().
     */
    final ActivitySection mContext;
    /**
     * Cast from the shared instance, so getInstance must return a MetaManifest here or
     * construction fails with ClassCastException.
     */
    final MetaManifest metaManifest;
    /**
     * Bound to the same activity, so its queries use the same form context that the menu works in.
     */
    SectionProgressCalculator mCalc;

    public FormMenuMap(ActivitySection context, QuestionnaireBuilder questionBuilder) {
        this.mContext = context;
        this.metaManifest = (MetaManifest) MetaManifest.getInstance();
        mCalc = new SectionProgressCalculator(mContext);

        // construct is called only after all three fields are set, since initQuestions reads each
        // of them.
        construct(questionBuilder);
    }

    /**
     * Creates every button first, then sets progress or locks each one, and only then picks which
     * buttons go into the grid, so progress is computed even for sections the chosen layout does
     * not show.
     */
    @Override
    protected void initQuestions() throws IllegalMethodCallException {

        // Assigned only inside the two gender branches; for any other gender code no question is
        // inserted and the menu has no content.
        GroupInput[] inputs;

        // SECTION 1 AND ROSTER
        ButtonProgressInput s1a = new ButtonProgressInput(__.newLabel("1A-Roster"),
                v -> onClickFor(S1AActivity.class));
        // Each section button's click goes through onClickFor with the section's activity class,
        // which the manifest maps to a section number.
        ButtonProgressInput s1b = new ButtonProgressInput(__.newLabel("1B-Employment"),
                v -> onClickFor(S1BActivity.class));

        // SECTION 2
        ButtonProgressInput s2ab = new ButtonProgressInput(__.newLabel("2AB-Education"),
                v -> onClickFor(S2ABActivity.class));
        ButtonProgressInput s2c = new ButtonProgressInput(__.newLabel("2C-ICT"),
                v -> onClickFor(S2CActivity.class));


        // SECTION 3
        ButtonProgressInput s3a = new ButtonProgressInput(__.newLabel("3A-Diarrhoea"),
                v -> onClickFor(S3AActivity.class));
        ButtonProgressInput s3b = new ButtonProgressInput(__.newLabel("3B-Immunization"),
                v -> onClickFor(S3BActivity.class));
        ButtonProgressInput s3c = new ButtonProgressInput(__.newLabel("3C-Malaria, HB, TB"),
                v -> onClickFor(S3CActivity.class));
        ButtonProgressInput s3d = new ButtonProgressInput(__.newLabel("3D-Health Expenditures"),
                v -> onClickFor(S3DActivity.class));


        // SECTION 4
        ButtonProgressInput s4a = new ButtonProgressInput(__.newLabel("4A-Pregnancy History"),
                v -> onClickFor(S4AActivity.class));
        ButtonProgressInput s4b = new ButtonProgressInput(__.newLabel("4B-Maternity History"),
                v -> onClickFor(S4BActivity.class));
        ButtonProgressInput s4c = new ButtonProgressInput(__.newLabel("4C-Family Planning"),
                v -> onClickFor(S4CActivity.class));
        ButtonProgressInput s4d = new ButtonProgressInput(__.newLabel("4D-Pre & Post-Natal Care"),
                v -> onClickFor(S4DActivity.class));
        ButtonProgressInput s4e = new ButtonProgressInput(__.newLabel("4E-Women in Decision Making"),
                v -> onClickFor(S4EActivity.class));

        // SECTION 5
        ButtonProgressInput s5a = new ButtonProgressInput(__.newLabel("5A-Housing"),
                v -> onClickFor(S5AActivity.class));
        ButtonProgressInput s5b = new ButtonProgressInput(__.newLabel("5B-Water, Sanitation & Hygiene"),
                v -> onClickFor(S5BActivity.class));
        ButtonProgressInput s5c = new ButtonProgressInput(__.newLabel("5C-Solid Waste Management"),
                v -> onClickFor(S5CActivity.class));
        ButtonProgressInput s5d = new ButtonProgressInput(__.newLabel("5D-Food Insecurity (FIES)"),
                v -> onClickFor(S5DActivity.class));

        // SECTION 6
        ButtonProgressInput s6a = new ButtonProgressInput(__.newLabel("6A-Fortnightly Consumption"),
                v -> onClickFor(S6AActivity.class));
        ButtonProgressInput s6b = new ButtonProgressInput(__.newLabel("6B-Monthly Consumption"),
                v -> onClickFor(S6BActivity.class));
        ButtonProgressInput s6c = new ButtonProgressInput(__.newLabel("6C-Monthly Consumption Non Durable"),
                v -> onClickFor(S6CActivity.class));
        ButtonProgressInput s6d = new ButtonProgressInput(__.newLabel("6D-Yearly Consumption Non Durable"),
                v -> onClickFor(S6DActivity.class));
        ButtonProgressInput s6e = new ButtonProgressInput(__.newLabel("6E-Yearly Consumption Durable (Goods & Services)"),
                v -> onClickFor(S6EActivity.class));

        // SECTION 7
        ButtonProgressInput s71 = new ButtonProgressInput(__.newLabel("7-Items Owned/Sold"),
                v -> onClickFor(S7Activity.class));


        // SECTION 8
        ButtonProgressInput s81 = new ButtonProgressInput(__.newLabel("8AB-Transfers Received & Paid out"),
                v -> onClickFor(S8Activity.class));

        // SECTION 9
        ButtonProgressInput s9a = new ButtonProgressInput(__.newLabel("9A-Building & Land Owned"),
                v -> onClickFor(S9AActivity.class));
        ButtonProgressInput s9b = new ButtonProgressInput(__.newLabel("9B-Financial Assets & Liabilities"),
                v -> onClickFor(S9BActivity.class));

        // SECTION 10
        ButtonProgressInput s10a = new ButtonProgressInput(__.newLabel("10A-Land Utilization & Crop Harvesting (Last Season)"),
                v -> onClickFor(S10AActivity.class));
        ButtonProgressInput s10b = new ButtonProgressInput(__.newLabel("10B-Live Stock, Poultry, Fish, Forestry, Honey Bee etc"),
                v -> onClickFor(S10BActivity.class));


        // SECTION 11
        ButtonProgressInput s11a = new ButtonProgressInput(__.newLabel("11A-Non-Agricultural Establishment (Expenses)"),
                v -> onClickFor(S11AActivity.class));
        ButtonProgressInput s11b = new ButtonProgressInput(__.newLabel("11B-Non-Agricultural Establishment (Revenues)"),
                v -> onClickFor(S11BActivity.class));

        //SECTION 12
        ButtonProgressInput s121 = new ButtonProgressInput(__.newLabel("12-Balance Sheet"),
                v -> onClickFor(S12Activity.class));

        // Merge screens get their form context by activity class directly, while section buttons
        // go through onClickFor and a section number.
        ButtonInput btnMergeBS = new ButtonInput(__.newLabel("Merge Balance Sheet"), v -> {
            Intent intent = new Intent(mContext, MergeBalanceSheetActivity.class);
            intent.putExtra("form_section_context", mContext.getFormContextFor(MergeBalanceSheetActivity.class));
            mContext.startActivity(intent);
            mContext.finish();
        }).setCompact(true);

        // Same pattern as the balance sheet merge: pass the form context under
        // form_section_context, start, then finish the menu.
        ButtonInput btnMergeRoster = new ButtonInput(__.newLabel("Merge Roster"), v -> {
            Intent intent = new Intent(mContext, MergeRosterActivity.class);
            intent.putExtra("form_section_context", mContext.getFormContextFor(MergeRosterActivity.class));
            mContext.startActivity(intent);
            mContext.finish();
        }).setCompact(true);


        // Section 1 acts as the zero section: its activity comes from the manifest, and it
        // receives the loaded model under action_form_model instead of a form context under
        // form_section_context. The cast fails if section 1's stored entry is not an S0Model.
        ButtonInput sZero = new ButtonInput(__.newLabel("Zero Section"), v -> {
            Intent intent = new Intent(mContext, metaManifest.getSection(1));
            S0Model model = (S0Model) mContext.getViewModel().getSectionEntryByFormContext(mContext.getFormContextFor(1));
            intent.putExtra("action_form_model", model);
            mContext.startActivity(intent);
            mContext.finish();
        }).setCompact(true);

        // Only this button passes a second true to setCompact.
        ButtonInput btnComplete = new ButtonInput(__.newLabel("Close Household"), v -> {
            Intent intent = new Intent(mContext, InformationActivity.class);
            intent.putExtra("form_section_context", mContext.getFormContextFor(InformationActivity.class));
            mContext.startActivity(intent);
            mContext.finish();
        }).setCompact(true, true);

        // The current form context is written through the repository's utils DAO before the
        // household picker starts and the menu finishes; no extra is put on this Intent.
        ButtonInput btnExit = new ButtonInput(__.newLabel("Exit Form"), v -> {
            ((FormRepository) mContext.getViewModel().getFormRepository()).getUtilsDao().setFormContext(mContext.getFormContextFor(FormMenuActivity.class));
            Intent intent = new Intent(mContext, SelectHouseholdActivity.class);
            mContext.startActivity(intent);
            mContext.finish();
        }).setCompact(true);

        // Two-column grid showing the EB code and HH number with their prefixes, the user's full
        // name, and Male for gender code 1 with Female for every other code.
        GroupInput enumInfo = new GroupInputGridData(__.newLabel(""),
                ColumnCount.DOUBLE,
                new DataInput(__.newLabel("EB-" + mContext.getViewModel().getAssignment().getEBCode())),
                new DataInput(__.newLabel("HH-" + mContext.getViewModel().getAssignment().getHHNo())),
                new DataInput(__.newLabel(mContext.getViewModel().getLoginPayload().fullName)),
                new DataInput(__.newLabel((mContext.getViewModel().getLoginPayload().gender == 1) ? "Male" : "Female"))
        );

        // Chooses the layout at the end of this method; only the values 1 and 2 produce a menu.
        int enumGender = mContext.getViewModel().getLoginPayload().gender;
        // Only members with status 1 are counted; among them entry_status 1 marks an unfinished
        // roster entry. Example: four members with status 1, one at entry_status 1, give
        // rosterCount 4 and rosterIncompleteCount 1.
        int rosterCount = 0;
        int rosterIncompleteCount = 0;
        // The emptiness check only skips the loop; an empty list leaves both counts at zero either
        // way.
        if (!mContext.getViewModel().getHouseholdMembers().isEmpty()){
            for (RosterSection m: mContext.getViewModel().getHouseholdMembers()){
                if (m.status == 1){
                    rosterCount++;
                    if (m.entry_status == 1){
                        rosterIncompleteCount++;
                    }
                }
            }
        }

        // With no counted members, each member-based section button is locked and no progress is
        // computed for it. s1a is neither locked nor given progress in this branch.
        if (rosterCount == 0){
            s1b.lock();
            s2ab.lock();
            s2c.lock();
            s3a.lock();
            s3b.lock();
            s3c.lock();
            s3d.lock();
            s4a.lock();
            s4b.lock();
            s4c.lock();
            s4d.lock();
            s4e.lock();
            s10a.lock();
            s10b.lock();
            s11a.lock();
            s11b.lock();
        } else {
            // SECTION 1A
            double percent = (double) (rosterCount - rosterIncompleteCount)/rosterCount * 100;
            setupSectionButton((int) Math.ceil(percent), s1a);

            // SECTION 1B
            setupSectionButton(mCalc.getProgressMemberSection(S1BModel.class,
                    m -> S1BActivity.isMemberEligible(m, mContext.getViewModel())),
                    s1b);

            // SECTION 2
            setupSectionButton(mCalc.getProgressMemberSection(S2ABModel.class,
                    m -> S2ABActivity.isMemberEligible(m, mContext.getViewModel())),
                    s2ab);
            // Each member section passes its own activity's isMemberEligible rule. A null result,
            // when no member qualifies or the model is not in the manifest, still locks that
            // button inside this branch.
            setupSectionButton(mCalc.getProgressMemberSection(S2CModel.class,
                    m -> S2CActivity.isMemberEligible(m, mContext.getViewModel())),
                    s2c);

            // SECTION 3
            setupSectionButton(mCalc.getProgressMemberSection(S3AModel.class,
                    m -> S3AActivity.isMemberEligible(m, mContext.getViewModel())),
                    s3a);
            setupSectionButton(mCalc.getProgressMemberSection(S3BModel.class,
                    m -> S3BActivity.isMemberEligible(m, mContext.getViewModel())),
                    s3b);
            setupSectionButton(mCalc.getProgressMemberSection(S3CModel.class,
                    m -> S3CActivity.isMemberEligible(m, mContext.getViewModel())),
                    s3c);
            setupSectionButton(mCalc.getProgressMemberSection(S3DModel.class,
                    m -> S3DActivity.isMemberEligible(m, mContext.getViewModel())),
                    s3d);

            // SECTION 4
            setupSectionButton(mCalc.getProgressMemberSection(S4AModel.class,
                    m -> S4AActivity.isMemberEligible(m, mContext.getViewModel())),
                    s4a);
            setupSectionButton(mCalc.getProgressMemberSection(S4BModel.class,
                    m -> S4BActivity.isMemberEligible(m, mContext.getViewModel())),
                    s4b);
            setupSectionButton(mCalc.getProgressMemberSection(S4CModel.class,
                    m -> S4CActivity.isMemberEligible(m, mContext.getViewModel())),
                    s4c);
            setupSectionButton(mCalc.getProgressMemberSection(S4DModel.class,
                    m -> S4DActivity.isMemberEligible(m, mContext.getViewModel())),
                    s4d);
            setupSectionButton(mCalc.getProgressMemberSection(S4EModel.class,
                    m -> S4EActivity.isMemberEligible(m, mContext.getViewModel())),
                    s4e);

            // SECTION 10
            setupSectionButton(mCalc.getProgressMemberSection(S10AModel.class,
                    m -> S10AActivity.isMemberEligible(m, mContext.getViewModel())),
                    s10a);

            setupSectionButton(mCalc.getProgressMemberSection(S10BModel.class,
                    m -> S10BActivity.isMemberEligible(m, mContext.getViewModel())),
                    s10b);

            // SECTION 11
            setupSectionButton(mCalc.getProgressS11(S11AModel.class),
                    s11a);

            // Section 11 progress counts entries rather than members; with no entries the result
            // is null and the button is locked.
            setupSectionButton(mCalc.getProgressS11(S11BModel.class),
                    s11b);
        }

        // SECTION 5
        setupSectionButton(mCalc.getProgressHouseholdSection(S5AModel.class),
                s5a);
        // Household sections run whatever the roster count is, so only a model missing from the
        // manifest locks them. Section 12's model is resolved from its activity through the
        // manifest instead of a class literal.
        setupSectionButton(mCalc.getProgressHouseholdSection(S5BModel.class),
                s5b);
        setupSectionButton(mCalc.getProgressHouseholdSection(S5CModel.class),
                s5c);
        setupSectionButton(mCalc.getProgressHouseholdSection(S5DModel.class),
                s5d);

        //SECTION 12
        setupSectionButton(mCalc.getProgressHouseholdSection(metaManifest.getModel(metaManifest.getSectionNumberFromClass(S12Activity.class))),
                s121);

        // SECTION 6
        setupSectionButton(mCalc.getProgressSection6And7(S6AActivity.class, "1000"),
                s6a);
        // Each of sections 6 and 7 passes the code string that getProgressSection6And7 looks for
        // in the code column before falling back to counting entries.
        setupSectionButton(mCalc.getProgressSection6And7(S6BActivity.class, "2000"),
                s6b);
        setupSectionButton(mCalc.getProgressSection6And7(S6CActivity.class, "4000"),
                s6c);
        setupSectionButton(mCalc.getProgressSection6And7(S6DActivity.class, "5000"),
                s6d);
        setupSectionButton(mCalc.getProgressSection6And7(S6EActivity.class, "6000"),
                s6e);

        //SECTION 7
        setupSectionButton(mCalc.getProgressSection6And7(S7Activity.class, "700"),
                s71);

        // SECTION 8
        setupSectionButton(mCalc.getProgressHouseholdSection(S8Model.class),
                s81);

        // SECTION 9
        setupSectionButton(mCalc.getProgressSection9(S9AModel.class),
                s9a);
        // Section 9 only ever reports 0 or 100, so its bar is either empty or full and turns green
        // only when complete.
        setupSectionButton(mCalc.getProgressSection9(S9BModel.class),
                s9b);

        // Created inside whichever gender branch runs.
        GroupInputAdapter adapter;
        // FORM GROUP
        if (enumGender == 1){

            String title = __.newLabel("Form Menu & Status");
            // Layout for gender code 1 leaves out 3A, 3B, all of section 4, 6A and 6B, and
            // includes sections 5, 7, 8 and 9.
            inputs = new GroupInput[]{
                    enumInfo,
                    new GroupInputGridButton(__.newLabel("Section 1"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s1a, s1b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 2"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s2ab, s2c},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 3"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s3c, s3d},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 5"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s5a, s5b, s5c, s5d},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 6"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s6c, s6d, s6e},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 7"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s71},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 8"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s81},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 9"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s9a, s9b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 10"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s10a, s10b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 11"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s11a, s11b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 12"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s121},
                            null),
                    new GroupInputGridButton(__.newLabel("Data Integration"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{btnMergeBS, btnMergeRoster},
                            null),
                    new GroupInputGridButton(__.newLabel("Other Sections"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{sZero, btnComplete, btnExit},
                            null)
            };

            // The whole menu is inserted as a single question wrapping all the groups.
            adapter = new GroupInputAdapter(inputs);
            insertQuestion(new QuestionActor(title, adapter));

        } else if (enumGender == 2){

            String title = __.newLabel("Form Menu & Status");
            // Layout for gender code 2 includes 3A, 3B, section 4, 6A and 6B, leaves out sections
            // 5, 7, 8 and 9 and 6C to 6E, and shows s121 under a different heading.
            inputs = new GroupInput[]{
                    enumInfo,
                    new GroupInputGridButton(__.newLabel("Section 1"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s1a, s1b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 2"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s2ab, s2c},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 3"),
                            ColumnCount.TRIPLE,
                            new ButtonInput[]{s3a, s3b, s3c, s3d},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 4"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s4a, s4b, s4c, s4d, s4e},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 6"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s6a, s6b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 10"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s10a, s10b},
                            null),
                    new GroupInputGridButton(__.newLabel("Section 11"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s11a, s11b},
                            null),
                    new GroupInputGridButton(__.newLabel("Total Income & Expenses"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{s121},
                            null),
                    new GroupInputGridButton(__.newLabel("Data Integration"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{btnMergeBS, btnMergeRoster},
                            null),
                    new GroupInputGridButton(__.newLabel("Other Sections"),
                            ColumnCount.DOUBLE,
                            new ButtonInput[]{sZero, btnComplete, btnExit},
                            null)
            };

            adapter = new GroupInputAdapter(inputs);
            insertQuestion(new QuestionActor(title, adapter));
        }

    }

    /**
     * null means there is nothing to measure, so the button is locked instead of showing a bar. A
     * value of 99 or more turns the bar green; since callers round up, any raw share above 98
     * reaches 99, for example 98.4 becomes 99.
     */
    private void setupSectionButton(Integer progress, ButtonProgressInput sBtn){
        if (progress != null) {
            sBtn.setProgress(progress);
            if (progress >= 99){
                sBtn.setProgressColor(Color.GREEN);
            }
        } else {
            sBtn.lock();
        }
    }

    /**
     * Resolves the section number from the activity class through the manifest, sends that
     * section's form context, then finishes the menu so it is not kept under the section activity.
     */
    private void onClickFor(Class<?> cls){
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("form_section_context", mContext.getFormContextFor(metaManifest.getSectionNumberFromClass(cls)));
        mContext.startActivity(intent);
        mContext.finish();
    }


    /**
     * Calculates the completion progress of the form sections
     */
    public static class SectionProgressCalculator {
        /**
         * Activity whose view model and form context every query below uses.
         */
        ActivitySection mContext;
        MetaManifest metaManifest;

        // Total i-codes in Sections 6 and 7
        public static final Map<Class<?>, Integer> sTotalICodesInSections = new HashMap<>();
        static {
            // Denominators for getProgressSection6And7. An activity passed there must have an
            // entry here, or unboxing the missing Integer throws NullPointerException once some
            // entries exist.
            sTotalICodesInSections.put(S6AActivity.class, 66);
            sTotalICodesInSections.put(S6BActivity.class, 80);
            sTotalICodesInSections.put(S6CActivity.class, 21);
            sTotalICodesInSections.put(S6DActivity.class, 91);
            sTotalICodesInSections.put(S6EActivity.class, 27);

            sTotalICodesInSections.put(S7Activity.class, 36);
        }

        /**
         * Get the progress calculator for the section
         * @param context the section activity whose form context is used
         */
        public SectionProgressCalculator(ActivitySection context){
            this.mContext = context;
            metaManifest = (MetaManifest) MetaManifest.getInstance();
        }

        /**
         * Get the filtered progress of the section. Mostly applicable to sections which are Iterative as per the members eligible.
         * @param sectionModel The section model wished to calculate the progress
         * @param filter The filter interface to determine whether the member is eligible
         * @return The progress in percent out of 100
         */
        public Integer getProgressMemberSection(Class<? extends SectionMemberModel> sectionModel, Filter filter){
            // A model not registered in the manifest yields null, which the menu turns into a
            // locked button.
            if (!isModelValid(sectionModel)) return null;

            // A new list is built so the removals below never touch the view model's member list.
            List<RosterSection> filteredMembers = new ArrayList<>();
            for (RosterSection m : mContext.getViewModel().getHouseholdMembers()){
                if (filter.isEligible(m))
                    filteredMembers.add(m);
            }

            // fmc is the eligible count; when it is zero the method returns null rather than
            // dividing by zero.
            int fmc = filteredMembers.size();

            if (fmc > 0){
                List<?> sectionEntries = mContext.getViewModel().getSectionEntriesFor(sectionModel, mContext.getFormContext());

                // Eligible members with no entries at all give 0, not null, so the button stays
                // unlocked with an empty bar.
                if (sectionEntries.isEmpty()){
                    return 0;
                } else {
                    for (Object sec: sectionEntries){
                        SectionMemberModel s = (SectionMemberModel) sec;
                        // Only entry_status 2 counts as complete; each completed entry removes the
                        // eligible member with the same sno, and an entry whose sno matches no
                        // eligible member removes nothing.
                        if (s.entry_status == 2){
                            removeMemberFromListById(s.sno, filteredMembers);
                        }
                    }
                }

                int fmcc = filteredMembers.size();
                // Removed members are the completed ones. Example: 3 eligible, 2 matching
                // completed entries, 1 left: (3 - 1) / 3 * 100 = 66.67, ceil 67. A duplicate
                // completed entry for one sno finds nothing the second time, so it is not counted
                // twice.
                double percent = (double)(fmc - fmcc)/fmc * 100;
                return (int) Math.ceil(percent);
            } else return null;
        }

        /**
         * Progress for sections stored as one household record; only the first returned entry is
         * examined, and an empty result gives 0 rather than null.
         */
        public Integer getProgressHouseholdSection(Class<?> sectionModel){
            if (!isModelValid(sectionModel)) return null;

            List<?> se = mContext.getViewModel().getSectionEntriesFor(sectionModel, mContext.getFormContext());
            if (!se.isEmpty()){
                // entry_status 2 returns 100 at once without inspecting any fields.
                if (((SectionHouseholdModel)se.get(0)).entry_status == 2) {
                    return 100;
                }

                // Otherwise progress is the share of fields declared on the model class that are
                // non-null on that record. getDeclaredFields excludes inherited fields, and
                // primitive fields come back boxed from Field.get, so they always count as
                // answered.
                Field[] fields = sectionModel.getDeclaredFields();
                int total = fields.length;
                int answered = 0;

                // A field that cannot be read throws IllegalAccessException, is skipped, and so
                // counts toward total but never toward answered.
                for (Field f : fields){
                    try {
                        Object value = f.get(se.get(0));
                        if (value != null)
                            answered++;
                    } catch (IllegalAccessException ignored) {
                    }
                }

                // Example: 20 declared fields, 7 non-null: 7 / 20 * 100 = 35, ceil 35. With no
                // declared fields, 0 / 0 is NaN and the int cast yields 0.
                double percent = (double)answered/total * 100;
                return (int)Math.ceil(percent);
            } else
                return 0;
        }

        /**
         * Share of entries with entry_status 2, rounded up. Example: 3 entries, 2 complete: 66.67
         * becomes 67. Unlike the household variant, no entries returns null, so the button stays
         * locked until an entry exists.
         */
        public <T extends SectionMemberIterativeModel> Integer getProgressS11(Class<T> sectionModel){
            if (!isModelValid(sectionModel)) return null;

            List<T> sectionEntries = mContext.getViewModel().getSectionEntriesFor(sectionModel, mContext.getFormContext());

            if (!sectionEntries.isEmpty()){

                double total = sectionEntries.size();
                double completed = 0;

                for (T sec : sectionEntries){
                    if (sec.entry_status == 2){
                        completed += 1;
                    }
                }

                double percent = completed/total * 100;
                return (int) Math.ceil(percent);
            } else {
                return null;
            }
        }

        /**
         * Binary progress: 100 when the first entry has entry_status 2, otherwise 0, including
         * when there are no entries; null only for a model missing from the manifest.
         */
        public Integer getProgressSection9(Class<?> sectionModel){

            if (!isModelValid(sectionModel)) return null;

            List<?> se = mContext.getViewModel().getSectionEntriesFor(sectionModel, mContext.getFormContext());
            if (!se.isEmpty()){
                if (((SectionHouseholdModel)se.get(0)).entry_status == 2) {
                    return 100;
                } else
                    return 0;
            } else
                return 0;
        }

        /**
         * Get the section progress particularly for Sections 6 and 7 sequence
         * @param sectionActivity The Activity class for the relevant section
         * @param code The code as the one used in the section model
         * @return Completion status
         */
        public Integer getProgressSection6And7(Class<?> sectionActivity, String code){

            // Validity is checked through the activity's section number, and the model is then
            // looked up from that same number.
            if (!isSectionValid(sectionActivity)) return null;

            Class<?> sectionModel = metaManifest.getModel(metaManifest.getSectionNumberFromClass(sectionActivity));

            // Any entry whose code equals the given code counts as full completion, and this is
            // checked before any counting.
            List<?> se = mContext.getViewModel().getSectionEntriesFor(sectionModel, mContext.getFormContext(), " `code` = '" + code + "'");
            if (!se.isEmpty()){
                return 100;
            } else {
                // For the shared S6Model the count is narrowed to this activity's section
                // identifier so 6A to 6E are measured apart; for other models criteria stays null
                // and no section filter is added.
                String criteria = null;
                if (sectionModel.equals(S6Model.class)){
                    criteria = " `section` = '" + Section6.getSectionIdentifier(metaManifest.getSectionNumberFromClass(sectionActivity)) + "'";
                }

                long count = mContext.getViewModel().getSectionEntriesCountFor(sectionModel, mContext.getFormContext(), criteria);
                if (count > 0){
                    // Example: 10 entries for 6A against its total of 66: 10 / 66 * 100 = 15.15,
                    // ceil 16.
                    double percent = (double)count/sTotalICodesInSections.get(sectionActivity) * 100;
                    return (int) Math.ceil(percent);
                } else {
                    return 0;
                }
            }
        }

        /**
         * Linear scan using equals, so only the exact registered class passes; a subclass of a
         * registered model does not.
         */
        public boolean isModelValid(Class<?> model){
            for (Class<?> m : metaManifest.getModels()){
                if (m.equals(model))
                    return true;
            }
            return false;
        }

        /**
         * The manifest reports -1 for a class that is not a registered section.
         */
        public boolean isSectionValid(Class<?> section){
            return metaManifest.getSectionNumberFromClass(section) != -1;
        }

        /**
         * Removes at most the first member with a matching sno. The break right after remove is
         * needed: continuing the for-each over the changed ArrayList would throw
         * ConcurrentModificationException.
         */
        private void removeMemberFromListById(int sno, List<RosterSection> fm) {
            for (RosterSection m: fm){
                if (m.sno == sno){
                    fm.remove(m);
                    break;
                }
            }
        }

        /**
         * Eligibility rule supplied per section; getProgressMemberSection calls it once for each
         * household member before any entries are read.
         */
        public interface Filter {
            boolean isEligible(RosterSection member);
        }
    }
}
