/*
 * Builds the closing screen of a household questionnaire: it summarises how far each survey
 * section has progressed and then asks for the household's final status and closing details.
 * determineSectionStatus fills mSectionProgress with a percentage, or null, for each section
 * class, using the shared FormMenuMap.SectionProgressCalculator. initQuestions reads that map to
 * decide which warning headers appear, whether the balance sheet check is shown, and which status
 * options are locked. The status answer then controls which later questions are asked. The
 * constructor must assign the context, balance sheet and calculator before construct runs, because
 * initQuestions depends on all three.
 */
package pk.gov.rendanix.hies.maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.KeyboardInputFilters;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.CustomApplication;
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
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S10BModel;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S1AModel;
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
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.models.online.Assignee;
import pk.gov.rendanix.utils.NullSafe;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.latest.DateTimeUtil;

/**
 * Questionnaire map for the household information and closing section; its question list is
 * produced by initQuestions on top of QuestionnaireMap.
 */
public class InformationMap extends QuestionnaireMap {

    /**
     * Section activity class mapped to a completion percentage; null marks a section with nothing
     * to do, shown as N/A and counted as skipped. It is rebuilt on every call to
     * determineSectionStatus.
     */
    Map<Class<?>, Integer> mSectionProgress;
    /**
     * Supplies the view model, meta manifest and navigation toolkit that every question and
     * condition below reads.
     */
    ActivitySection mContext;
    /**
     * Balance sheet being edited, compared field by field with the saved S12 entry before its
     * ratios are shown.
     */
    S12Model currentBalanceSheet;
    /**
     * Calculator shared by all section progress lookups in determineSectionStatus; it is built
     * from the same context.
     */
    FormMenuMap.SectionProgressCalculator mCalc;

    /**
     * initQuestions reads all three fields, so they are assigned before construct is handed the
     * builder.
     */
    public InformationMap(ActivitySection context, QuestionnaireBuilder questionBuilder, S12Model balanceSheet)
    {
        mContext = context;
        currentBalanceSheet = balanceSheet;
        mCalc = new FormMenuMap.SectionProgressCalculator(context);
        construct(questionBuilder);
    }

    /**
     * Replaces the sheet used for the saved-entry comparison and ratio checks; this takes effect
     * the next time the questions are built.
     */
    public void setBalanceSheet(S12Model balanceSheet)
    {
        currentBalanceSheet = balanceSheet;
    }

    /**
     * Inserts questions in a fixed order: notices, the balance sheet check, the progress table,
     * status, completion code, replacement reason, behaviour, language, distance and remarks. It
     * returns early when the balance sheet is unsaved.
     */
    @Override
    protected void initQuestions() throws IllegalMethodCallException {
        // Maps an option number to the DatumIdentifier used for its specify field; the same map is
        // reused for two questions.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        // Stays null, which leaves remarks optional, unless an incomplete member, a failed balance
        // check or an incomplete section sets a RequiredValidator.
        Validator closingRemarksValidator = null;

        // Counts warning headers inserted; auto-scroll is turned on only when this stays 0.
        int mNoticeCount = 0;
        // Must run before the loops below, because it creates mSectionProgress afresh.
        determineSectionStatus();
        List<Class<?>> list = new ArrayList<>();
        // One-element array so the anonymous Conditions classes below can read the flag, which
        // must be effectively final.
        final Boolean[] dataEnteredInAnySection = {false};

        // Copies every key into a list for sorting, and checks whether any section other than S12
        // has progress above 0.
        for(Class<?> cls: mSectionProgress.keySet()) {
            list.add(cls);
            // S12 is excluded so that the balance sheet alone never counts as data having been
            // entered.
            if(!cls.equals(S12Activity.class)) {
                if (mSectionProgress.get(cls) != null && mSectionProgress.get(cls) > 0) {
                    dataEnteredInAnySection[0] = true;
                }
            }
        }

        // With no data anywhere, S12 becomes null, so it is counted as skipped and shown as N/A
        // rather than as a percentage.
        if(!dataEnteredInAnySection[0]) {
            mSectionProgress.put(S12Activity.class, null);
        }

        // Orders by simple class name as plain strings, so "S10A" sorts before "S1A" because '0'
        // is less than 'A'.
        Collections.sort(list, new Comparator<Class<?>>() {
            @Override
            public int compare(Class<?> o1, Class<?> o2) {
                return o1.getSimpleName().compareTo(o2.getSimpleName());
            }
        });

        // Have all household member entries been completed?

        if(!mContext.getViewModel().getHouseholdMembers().isEmpty()) {
            // One incomplete member is enough: the danger header is inserted once, remarks become
            // required, and the loop breaks.
            for (RosterSection m : mContext.getViewModel().getHouseholdMembers()) {
                if (!((S1AModel) m).isEntryComplete()) {
                    insertHeader("notice2").setDanger();
                    closingRemarksValidator = new RequiredValidator();
                    mNoticeCount++;
                    break;
                }
            }
        }
        // The balance sheet check is skipped for logins whose gender code is 2 and when no section
        // has data.
        if(CustomApplication.getLoginPayload().gender != 2 && dataEnteredInAnySection[0]) {
            // Has the current balance sheet been saved?
            List<S12Model> bsExisting = mContext.getViewModel().getSectionEntriesFor(S12Model.class);
            // Any mismatch between the current sheet and the first saved S12 entry on these six
            // fields counts as unsaved. So does the absence of any saved entry.
            if (bsExisting == null || bsExisting.isEmpty()
                    || (!NullSafe.equals(currentBalanceSheet.s12p1x, bsExisting.get(0).s12p1x))
                    || (!NullSafe.equals(currentBalanceSheet.s12p2z, bsExisting.get(0).s12p2z))
                    || (!NullSafe.equals(currentBalanceSheet.s12p33, bsExisting.get(0).s12p33))
                    || (!NullSafe.equals(currentBalanceSheet.s12p4e, bsExisting.get(0).s12p4e))
                    || (!NullSafe.equals(currentBalanceSheet.s12p4y, bsExisting.get(0).s12p4y))
                    || (!NullSafe.equals(currentBalanceSheet.s12p53, bsExisting.get(0).s12p53))
            ) {
                // Unsaved sheet: the danger header is the last question built, and its post
                // condition calls changeQuestionRangeToEnd.
                insertHeader("notice1").setDanger().setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Called after the header is answered, so the manager's question range is
                        // extended to the end.
                        manager.changeQuestionRangeToEnd();
                        return null;
                    }
                });
                // Leaving here skips the progress table, status and all later questions until the
                // sheet is saved.
                return;
            }

            DataInput[] dataInputs = new DataInput[2];
            // The first level passes at 0.85 or above, and then only that row is shown, read-only.
            // For example, s12p33 = 0.85 passes, but a null s12p33 falls to the else branch.
            if(currentBalanceSheet.s12p33 != null && currentBalanceSheet.s12p33 >= 0.85) {
                insertQuestion(__.makeDataInput("bsCheck", new DataInput("first_level_passed", new ValueStore(currentBalanceSheet.s12p33, 0)))).setState(QuestionStates.READ_ONLY);
            } else {
                dataInputs[0] = new DataInput("first_level_failed", new ValueStore(currentBalanceSheet.s12p33, 2));
                // The second level uses a strict bound: s12p53 = 0.85 shows "second_level_failed",
                // while 0.86 shows "second_level_passed".
                if(currentBalanceSheet.s12p53 != null && currentBalanceSheet.s12p53 > 0.85) {
                    dataInputs[1] = new DataInput("second_level_passed", new ValueStore(currentBalanceSheet.s12p53, 2));
                } else {
                    dataInputs[1] = new DataInput("second_level_failed", new ValueStore(currentBalanceSheet.s12p53, 2));
                }
                insertQuestion(__.makeDataInput("bsCheck", dataInputs)).setState(QuestionStates.READ_ONLY);
                // Any first-level failure makes closing remarks mandatory, whatever the
                // second-level outcome.
                closingRemarksValidator = new RequiredValidator();
            }


        }

        /* Count completed, incomplete and skipped sections */
        final int[] sectionsCompleted = {0}, sectionsIncomplete = {0}, sectionsSkipped = {0}, sectionsTotal = {0};
        // Counts skipped, completed and incomplete sections; 99 is enough to count as completed.
        // For example, values {null, 100, 99, 40} give 1 skipped, 2 completed and 1 incomplete.
        for(Integer progress: mSectionProgress.values()) {
            if (progress == null) {
                sectionsSkipped[0]++;
            } else if (progress >= 99) {
                sectionsCompleted[0]++;
            } else {
                sectionsIncomplete[0]++;
            }
            sectionsTotal[0]++;

        }

        // Any incomplete section also forces remarks, which overrides a null validator left from
        // the steps above.
        if(sectionsIncomplete[0] > 0) {
            closingRemarksValidator = new RequiredValidator();
        }

        // One row per section; i runs across both loops below so the rows fill the array in
        // display order.
        SingularInput[] sections = new SingularInput[list.size()];
        int i = -1, j;

        // Starts after the first five sorted entries. With all sections kept, those five are S10A,
        // S10B, S11A, S11B and S12, so S1A to S9B are listed first.
        for(j = 5; j < list.size(); j++) {
            Class<?> cls = list.get(j);
            i++;
            // Each row has a label with the section identifier and percent, the percent text, and
            // a mark. The mark is ❔ for null, ✅ only at 100 or above, and ❌ otherwise.
            sections[i] = new DataInput(
                    __.newLabel("<bigger><b>" + mContext.getMetaManifest().getSectionIdentifier(mContext.getMetaManifest().getSectionNumberFromClass(cls)) + "</b></bigger><br /><small>Percent Complete: " + (mSectionProgress.get(cls) == null ? "N/A" : String.valueOf(mSectionProgress.get(cls))+"%") + "</small>"),
                    new ValueStore(mSectionProgress.get(cls) == null ? "N/A" : String.valueOf(mSectionProgress.get(cls))+"%"),
                    new ValueStore(mSectionProgress.get(cls) == null ? " ❔ " : (mSectionProgress.get(cls) >= 100 ? " ✅ " : " ❌ "))
            );

        }

        // Appends the first five sorted entries at the end, so the table ends with the S10 to S12
        // sections.
        for(j = 0; j < 5; j++) {
            Class<?> cls = list.get(j);
            i++;

            sections[i] = new DataInput(
                    __.newLabel("<bigger><b>" + mContext.getMetaManifest().getSectionIdentifier(mContext.getMetaManifest().getSectionNumberFromClass(cls)) + "</b></bigger><br /><small>Percent Complete: " + (mSectionProgress.get(cls) == null ? "N/A" : String.valueOf(mSectionProgress.get(cls))+"%") + "</small>"),
                    new ValueStore(mSectionProgress.get(cls) == null ? "N/A" : String.valueOf(mSectionProgress.get(cls))+"%"),
                    new ValueStore(mSectionProgress.get(cls) == null ? " ❔ " : (mSectionProgress.get(cls) >= 100 ? " ✅ " : " ❌ "))
            );
        }

        /* section, percent, state */
        insertQuestion(__.makeDataInput(__.newLabel("Section Progress"), sections)).setState(QuestionStates.READ_ONLY);

        // When a notice was inserted, auto-scroll is turned off, presumably so the warning stays
        // in view instead of scrolling to the next question.
        if(mContext != null && mContext.getNavigationToolkit() !=  null) {
            mContext.getNavigationToolkit().setAutoScrollToNewQuestion(mNoticeCount == 0);
        }

        // Status question; later conditions read its first answer through the captured reference.
        final Question status = insertQuestion(__.makeRBI("form_status", new RequiredValidator())).setCritical().setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // These lock askables by position, based on the counts computed above. Incomplete
                // sections lock option 0, and no data locks options 0 and 1.
                if(sectionsIncomplete[0] > 0) {
                    self.getAdapter().getAskables()[0].lock();
                }

                if(!dataEnteredInAnySection[0]) {
                    self.getAdapter().getAskables()[0].lock();
                    self.getAdapter().getAskables()[1].lock();
                }

                // Once any section is complete, options 2 and 3 are locked; PostCondition enforces
                // the same rule on codes 3 and 4.
                if(sectionsCompleted[0] > 0) {
                    self.getAdapter().getAskables()[2].lock();
                    self.getAdapter().getAskables()[3].lock();
                }

                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Returning a statement rejects the answer, and returning null accepts it.
                ValueStore ans = self.getAnswers()[0][0];
                // Status 5 needs at least one row for this PCode with status "0"; otherwise the
                // answer is refused.
                if(ans.toInt() == 5) {
                    ModelBasedDatabaseHelper database = InformationMap.this.mContext.getViewModel().getFormRepository().getDatabase();
                    String[] ss = new String[2];
                    ss[0] = InformationMap.this.mContext.getViewModel().getFormContext().PCode;
                    ss[1] = "0";
                    List<PCD_FO> availableHH = database.selectRows(PCD_FO.class, "`PCode`=? AND `status`=?", ss);
                    if(availableHH.isEmpty()) {
                        return ErrorStatementProvider.Make.newStatement("There are no available households to replace with");
                    }
                }
                // Checks status codes against the section counts. Code 1 needs no incomplete
                // sections, codes 3 and 4 need none completed, and code 2 needs at least one
                // completed.
                if(ans.toInt() == 1 && sectionsIncomplete[0] > 0) {
                    return ErrorStatementProvider.Make.newStatement("This household can not be 'Completed' because <b>" + sectionsIncomplete[0] + "</b> section(s) seem to be incomplete.");
                } else if((ans.toInt() == 3 || ans.toInt() == 4) && sectionsCompleted[0] > 0) {
                    return ErrorStatementProvider.Make.newStatement("This household can not be 'Refused' or 'Non-Contacted' because <b>" + sectionsCompleted[0] + "</b> section(s) completed.");
                } else if(ans.toInt() == 2 && sectionsCompleted[0] == 0) {
                    return ErrorStatementProvider.Make.newStatement("This household can not be 'Partially Refused' because no section have been completed yet.");
                }
                return null;
            }
        }).setCritical();

        // Only logins with gender code 2 get the completion code question; its label asks for the
        // code from the male enumerator's device.
        if(CustomApplication.getLoginPayload().gender == 2) {
            insertQuestion(__.makeKBI(__.newLabelWithHint("Enter <b><u>Completion Code</u></b> (5 characters) of this household from Male Enumerator's Device", "Completion code will only be visible after Male Enumerator completes this Household. This code is visible in <u><b>Start Survey</b></u> screen under the details of this particular household entry. This mechanism is developed to enforce the sequence of completion of Forms. <u>Male enumerator</u> must complete or replace the household first and generate <em>Completion Code</em> then <u>Female Enumerator</u> would complete the household."), 1, new RequiredValidator()).setConditions(new Question.Conditions() {
                @Override
                public String PreCondition(IQuestionnaireManager manager, Question self) {
                    // A configuration flag for this EB code skips the question; an empty string is
                    // returned for the skipped cases here.
                    if(CustomApplication.getConfigurations(manager.getViewModel().getAssignment().EBCode).SKIP_COMPLETION_CODE) {
                        return "";
                    }

                    // Read from the status question, so the code is only asked when status is 1 or
                    // 5.
                    ValueStore formStatus = status.getAnswers()[0][0];

                    if(formStatus.toInt() == 1 || formStatus.toInt() == 5) {
                        return null;
                    }

                    return "";
                }

                @Override
                public String PostCondition(IQuestionnaireManager manager, Question self) {

                    // The status answer is part of the main expected code, so the same household
                    // gives different codes for status 1 and status 5.
                    int form_status = status.getAnswers()[0][0].toInt();

                    ValueStore ans = self.getAnswers()[0][0];
                    // The assignee JSON names the male enumerator; if it parses to null, code
                    // stays empty.
                    Assignee enums = StaticUtils.getGson().fromJson(manager.getViewModel().getAssignment().Assignee, Assignee.class);
                    String ebCode = manager.getViewModel().getAssignment().EBCode;
                    String code = "";
                    if(enums != null) {
                        // Takes five characters, from index 1 to 5, of the MD5 of male name, EB
                        // code, household number and status.
                        code = SystemUtils.MD5(enums.male + ebCode + manager.getViewModel().getAssignment().HHNo + form_status).substring(1, 6);
                    }

                    // Four further accepted codes are built from this login's user name. They add
                    // EB code with HHNo, EB code with HHSNo, EB code with the day of month, or
                    // only the day of month.
                    String altCode = SystemUtils.MD5(CustomApplication.getLoginPayload().userName + ebCode + manager.getViewModel().getAssignment().HHNo).substring(1, 6);
                    String altCode2 = SystemUtils.MD5(CustomApplication.getLoginPayload().userName + ebCode + manager.getViewModel().getAssignment().HHSNo).substring(1, 6);
                    String altCode3 = SystemUtils.MD5(CustomApplication.getLoginPayload().userName + ebCode + DateTimeUtil.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(1, 6);
                    String altCode4 = SystemUtils.MD5(CustomApplication.getLoginPayload().userName + DateTimeUtil.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(1, 6);

                    // The entry passes if it matches any of the five codes, ignoring case.
                    if(ans == null) {
                        return ErrorStatementProvider.Make.newStatement("Please enter completion code. If don't know where to find it, please ask Male Enumerator for the completion code of this household. Completion code is only visible after Male Enumerator <u>Closes</u> the household.");
                    } else if(!ans.equalsIgnoreCase(code) && !ans.equalsIgnoreCase(altCode) && !ans.equalsIgnoreCase(altCode2) && !ans.equalsIgnoreCase(altCode3) && !ans.equalsIgnoreCase(altCode4)) {
                        return ErrorStatementProvider.Make.newStatement("Incorrect completion code. Please ask Male Enumerator for the completion code of this household. Completion code is only visible after Male Enumerator <u>Closes</u> the household.");
                    } else  {
                        return null;
                    }
                }
            }));
        }

        // Option 5 of replacement_reason gets a specify field stored as info/rpl_reason.
        specifiable.put(5, new DatumIdentifier("info", "rpl_reason"));
        insertQuestion(__.makeRBI("replacement_reason", new RequiredValidator(), specifiable)).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {

                // The replacement reason is asked only when status is 5.
                if(status.getAnswers()[0][0].toInt() == 5) {
                    return null;
                } else {
                    return "";
                }
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });


        // Behaviour and language are passed over for status codes above 2, and asked for codes 1
        // and 2.
        insertQuestion(__.makeRBI("rbehaviour", new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                if(status.getAnswers()[0][0].toInt() > 2) {
                    return "";
                } else {
                    return null;
                }
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        // Cleared before reuse so the language question links only option 10, to info/lang.
        specifiable.clear();
        specifiable.put(10, new DatumIdentifier("info", "lang"));

        insertQuestion(__.makeRBI("language", new RequiredValidator(), specifiable)).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                if(status.getAnswers()[0][0].toInt() > 2) {
                    return "";
                } else {
                    return null;
                }
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        // Distance accepts values from 0 to 1000 and uses the DecimalNumber keyboard filter.
        insertQuestion(__.makeKBI("distance", 8194, new BetweenValidator(new ValueStore(0), new ValueStore(1000)), new KeyboardInputFilters.DecimalNumber(2)));

        // Required or optional depending on the checks above; see closingRemarksValidator.
        insertQuestion(__.makeKBI("remarks", 1, closingRemarksValidator));

    }

    /**
     * Fills mSectionProgress. Member sections depend on the roster, household sections are always
     * computed, and classes unknown to the manifest are then dropped.
     */
    private void determineSectionStatus()
    {
        mSectionProgress = new HashMap<>();
        int countRoster= 0, countIncompleteRoster= 0;

        // Counts members with status 1 as roster members; those with entry_status 1 count as
        // incomplete.
        if(!mContext.getViewModel().getHouseholdMembers().isEmpty()) {
            for (RosterSection m : mContext.getViewModel().getHouseholdMembers()) {
                if(m.status == 1) {
                    countRoster++;
                    if (m.entry_status == 1) {
                        countIncompleteRoster++;
                    }
                }
            }
        }

        // Without roster members, every member-based section is null, so each is shown as N/A and
        // counted as skipped.
        if(countRoster == 0) {
            mSectionProgress.put(S1AActivity.class, null);
            mSectionProgress.put(S1BActivity.class, null);
            mSectionProgress.put(S2ABActivity.class, null);
            mSectionProgress.put(S2CActivity.class, null);
            mSectionProgress.put(S3AActivity.class, null);
            mSectionProgress.put(S3BActivity.class, null);
            mSectionProgress.put(S3CActivity.class, null);
            mSectionProgress.put(S3DActivity.class, null);
            mSectionProgress.put(S4AActivity.class, null);
            mSectionProgress.put(S4BActivity.class, null);
            mSectionProgress.put(S4CActivity.class, null);
            mSectionProgress.put(S4DActivity.class, null);
            mSectionProgress.put(S4EActivity.class, null);
            mSectionProgress.put(S10AActivity.class, null);
            mSectionProgress.put(S10BActivity.class, null);
            mSectionProgress.put(S11AActivity.class, null);
            mSectionProgress.put(S11BActivity.class, null);
        }
        else {
            // Roster progress is the share of complete entries, rounded up. For example, 3 members
            // with 1 incomplete gives 66.67, stored as 67, and 0 incomplete gives 100.
            double d = (((double) countRoster - (double) countIncompleteRoster) / (double) countRoster) * 100.0;

            mSectionProgress.put(S1AActivity.class, (int) Math.ceil(d));

            // Each member section's progress covers only the members that the section's activity
            // accepts through its isMemberEligible check.
            mSectionProgress.put(S1BActivity.class, mCalc.getProgressMemberSection(S1BModel.class,
                    m -> S1BActivity.isMemberEligible(m, mContext.getViewModel())
            ));

            mSectionProgress.put(S2ABActivity.class, mCalc.getProgressMemberSection(
                    S2ABModel.class,
                    m -> S2ABActivity.isMemberEligible(m, mContext.getViewModel())
            ));

            mSectionProgress.put(S2CActivity.class, mCalc.getProgressMemberSection(S2CModel.class, m -> S2CActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S3AActivity.class, mCalc.getProgressMemberSection(S3AModel.class, m -> S3AActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S3BActivity.class, mCalc.getProgressMemberSection(S3BModel.class, m -> S3BActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S3CActivity.class, mCalc.getProgressMemberSection(S3CModel.class, m -> S3CActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S3DActivity.class, mCalc.getProgressMemberSection(S3DModel.class, m -> S3DActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S4AActivity.class, mCalc.getProgressMemberSection(S4AModel.class, m -> S4AActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S4BActivity.class, mCalc.getProgressMemberSection(S4BModel.class, m -> S4BActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S4CActivity.class, mCalc.getProgressMemberSection(S4CModel.class, m -> S4CActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S4DActivity.class, mCalc.getProgressMemberSection(S4DModel.class, m -> S4DActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S4EActivity.class, mCalc.getProgressMemberSection(S4EModel.class, m -> S4EActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S10AActivity.class, mCalc.getProgressMemberSection(S10AModel.class, m -> S10AActivity.isMemberEligible(m, mContext.getViewModel())));
            mSectionProgress.put(S10BActivity.class, mCalc.getProgressMemberSection(S10BModel.class, m -> S10BActivity.isMemberEligible(m, mContext.getViewModel())));


            // S11A and S11B use their own calculator method instead of the member-eligibility one.
            mSectionProgress.put(S11AActivity.class, mCalc.getProgressS11(S11AModel.class));
            mSectionProgress.put(S11BActivity.class, mCalc.getProgressS11(S11BModel.class));
        }

        // Household-level sections are computed even when there are no roster members.
        mSectionProgress.put(S5AActivity.class, mCalc.getProgressHouseholdSection(S5AModel.class));
        mSectionProgress.put(S5BActivity.class, mCalc.getProgressHouseholdSection(S5BModel.class));
        mSectionProgress.put(S5CActivity.class, mCalc.getProgressHouseholdSection(S5CModel.class));
        mSectionProgress.put(S5DActivity.class, mCalc.getProgressHouseholdSection(S5DModel.class));
        // Sections 6A to 6E and 7 pass their activity class and a string code to
        // getProgressSection6And7.
        mSectionProgress.put(S6AActivity.class, mCalc.getProgressSection6And7(S6AActivity.class, "1000"));
        mSectionProgress.put(S6BActivity.class, mCalc.getProgressSection6And7(S6BActivity.class, "2000"));
        mSectionProgress.put(S6CActivity.class, mCalc.getProgressSection6And7(S6CActivity.class, "4000"));
        mSectionProgress.put(S6DActivity.class, mCalc.getProgressSection6And7(S6DActivity.class, "5000"));
        mSectionProgress.put(S6EActivity.class, mCalc.getProgressSection6And7(S6EActivity.class, "6000"));
        mSectionProgress.put(S7Activity.class, mCalc.getProgressSection6And7(S7Activity.class, "700"));
        mSectionProgress.put(S8Activity.class, mCalc.getProgressHouseholdSection(S8Model.class));
        mSectionProgress.put(S9AActivity.class, mCalc.getProgressSection9(S9AModel.class));
        mSectionProgress.put(S9BActivity.class, mCalc.getProgressSection9(S9BModel.class));
        // The S12 model class comes from the manifest, by looking up the section number of
        // S12Activity.
        mSectionProgress.put(S12Activity.class, mCalc.getProgressHouseholdSection(mContext.getMetaManifest().getModel(mContext.getMetaManifest().getSectionNumberFromClass(S12Activity.class))));

        // Removal is collected first and done after the loop, because removing keys while
        // iterating keySet would throw ConcurrentModificationException.
        List<Class<?>> toRemove = new ArrayList<>();

        // Drop sections that the manifest does not know
        for(Class<?> key: mSectionProgress.keySet()) {
            // A section number of -1 means the manifest has no such section, so its entry is
            // removed and left out of the table and counts.
            if(mContext.getMetaManifest().getSectionNumberFromClass(key) == -1) {
                toRemove.add(key);
            }
        }

        for(Class<?> cls: toRemove)
            mSectionProgress.remove(cls);

        int size = mSectionProgress.size();

    }

}
