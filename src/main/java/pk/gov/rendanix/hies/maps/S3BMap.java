/*
 * Builds the question sequence for one member's section by inserting groups of radio, keyboard and
 * check inputs in order, with anonymous Conditions objects attached to some of them.
 * Pre-conditions prefill answers from the current member's S1AModel record, tighten a validator
 * bound, or return an empty string to hide a question. Post-conditions return an ErrorStatements
 * message to reject an answer, or null to accept it, and may call changeQuestionRange. The first
 * group's answer controls whether s3bq10 is shown, and the second group is registered as its
 * dependent. A member spinner is filled from the view model's roster lists.
 */
package pk.gov.rendanix.hies.maps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI3x;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenOrEqualValidator;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.__S1AModel;
import pk.gov.rendanix.utils.DateFormatter;

public class S3BMap extends QuestionnaireMap {
    /**
     * Host activity; it supplies the default label maker for the member spinner built at the end
     * of initQuestions.
     */
    private final ActivitySection mContext;
    private final ViewModelSection mViewModel;

    public S3BMap(ActivitySection context, QuestionnaireBuilder qBuilder) {
        // Both fields are assigned before construct(qBuilder) is called, so they are already set
        // when initQuestions reads them.
        mContext = context;
        mViewModel = context.getViewModel();
        construct(qBuilder);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initQuestions() {
        // Maps a key to the DatumIdentifier of its extra entry; it holds key 9 for s3bq51, then is
        // cleared and refilled with key 15 for s3bq10.
        HashMap<Integer, DatumIdentifier> specifiables = new HashMap<>();
        Question g1 = insertQuestion(__.makeGI("s3bg0", new GroupInput[]{
                __.prepareGI_KBI2x("s3bq1", 2, new Validator[]{new RequiredValidator()}),
                __.prepareGI_RadioCheckedInput("s3bq2",
                        __.prepareGI_RBI("s3bq3", ColumnCount.TRIPLE, new RequiredValidator()),
                        new RequiredValidator()),
        }))
                .setConditions(new Question.Conditions() {

                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        // The cast assumes the current member is an S1AModel; any other model type
                        // throws ClassCastException.
                        S1AModel member = (S1AModel) qm.getViewModel().getCurrentMember();
                        if (member.s1aq51.intValue() == 0) {
                            q.loadAnswer("s3bq1", new ValueStore(member.s1aq52a.intValue())
                                    , new ValueStore(member.s1aq52b.intValue()));
                        } else if (member.s1aq52b.intValue() == 0) {// no month was selected
                            // With s1aq51 nonzero and s1aq52b zero, the first part is 0 and the
                            // second is s1aq51 times 12, so s1aq51 = 3 loads (0, 36).
                            q.loadAnswer("s3bq1", new ValueStore(0), new ValueStore(member.s1aq51.intValue() * 12));
                        } else {
                            // Otherwise the duration runs from the date built from s1aq52c,
                            // s1aq52b and s1aq52a up to now; element 2 fills the first part and
                            // element 0 * 12 + element 1 fills the second, so {2, 5, 10} loads
                            // (10, 29).
                            int[] duration = DateFormatter.getDuration(DateFormatter.getCalendar(member.s1aq52c, member.s1aq52b, member.s1aq52a), DateFormatter.getCalendarAtNow());
                            q.loadAnswer("s3bq1", new ValueStore(duration[2]), new ValueStore(duration[0] * 12 + duration[1]));
                        }
                        // Null keeps the question visible, so the prefill is the only effect.
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        // Index 1 is the s3bq2 input; an unanswered or empty value leaves the
                        // range unchanged.
                        ValueStore[] ans = q.getAnswers()[1];
                        if (ans == null || ans.length <= 0 || ans[0] == null)
                            return null;
                        // Both 2 and 3 change the range for s3bq10, but the s3bq10 pre-condition
                        // shows that question only for 2.
                        if (ans[0].toInt() == 2 || ans[0].toInt() == 3)
                            qm.changeQuestionRange("s3bq10");
                        return null;
                    }
                });
        Question g2 = insertQuestion(__.makeGI("s3bg1", new GroupInput[]{
                __.prepareGI_RBI("s3bq4a", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4b1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4b2", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4b3", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4c1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4c2", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4c3", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4d0", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4d1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4d2", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4d3", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4e1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4e2", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4f1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4f2", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4g", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4h1", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s3bq4h2", ColumnCount.TRIPLE, new RequiredValidator()),
        }))
                .setConditions(new Question.Conditions() {

                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        // One row per radio input in the group, each judged by its first value.
                        ValueStore[][] ans = q.getAnswers();// matrix
                        for (ValueStore[] row : ans) {
                            // A single answered row with any value other than 3 accepts the whole
                            // group.
                            if (row != null && row.length > 0 && row[0] != null && row[0].toInt() != 3)
                                return null;
                        }
                        // Reached when every row is null, empty or 3; for example, all eighteen
                        // answered 3, or none answered, both give this error.
                        return ErrorStatements.must_be_immunized;
                    }
                });
        specifiables.put(9, new DatumIdentifier("s3b", "q51"));
        // The three parts of s3bq52 are bounded by 0 to 31, 0 to 12, and 1900 to the current year
        // of DateFormatter.calendar; the s3bq6 button callback writes 99 into its keyboard field.
        insertQuestion(__.makeGI("s3bg2", new GroupInput[]{
                __.prepareGI_RBI("s3bq51", ColumnCount.DOUBLE, new RequiredValidator(), specifiables),
                __.prepareGI_KBI3x("s3bq52", 2, new Validator[]{
                        new BetweenValidator(new ValueStore(0), new ValueStore(31)),
                        new BetweenValidator(new ValueStore(0), new ValueStore(12)),
                        new BetweenValidator(new ValueStore(1900), new ValueStore(DateFormatter.calendar.get(Calendar.YEAR)))}),
                __.prepareGI_BtnKBI("s3bq6", 2, new BetweenOrEqualValidator(
                        new ValueStore(0), new ValueStore(30), new ValueStore(99)), (b, kbi, which) -> kbi.setText("99"))
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager qm, Question q) {
                // Replaces the 1900 minimum of the s3bq52 year part (the third internal input of
                // the second askable) with the member's s1aq52c, so an earlier year fails
                // validation.
                S1AModel member = (S1AModel) qm.getViewModel().getCurrentMember();
                ((BetweenValidator) ((GroupInputKBI3x) q.getAdapter().getAskables()[1]).getInternalInputs()[2]
                        .getValidator()).getMutableMin().setValue(member.s1aq52c.intValue());
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager qm, Question q) {
                // Index 1 is the three-part s3bq52 answer; if any part is missing, both date
                // checks are skipped and the answer is accepted.
                ValueStore[] ans = q.getAnswers()[1];// kbi3x
                if (ans == null || ans[0] == null || ans[1] == null || ans[2] == null)
                    return null;
                S1AModel member = (S1AModel) qm.getViewModel().getCurrentMember();
                // Any negative element in the duration from the member's s1aq52c/s1aq52b/s1aq52a
                // date to the entered date rejects the answer as before birth.
                int[] duration = DateFormatter.getDuration(DateFormatter.getCalendar(member.s1aq52c, member.s1aq52b, member.s1aq52a),
                        DateFormatter.getCalendar(ans[2].toInt(), ans[1].toInt(), ans[0].toInt()));
                if (!(duration[0] >= 0 && duration[1] >= 0 && duration[2] >= 0))
                    return ErrorStatements.date_is_before_birth;
                // This check runs only after the first one passes; any negative element between
                // the entered date and now means the date is in the future.
                duration = DateFormatter.getDuration(DateFormatter.getCalendar(ans[2].toInt(), ans[1].toInt(), ans[0].toInt()),
                        DateFormatter.getCalendarAtNow());
                if (!(duration[0] >= 0 && duration[1] >= 0 && duration[2] >= 0))
                    return ErrorStatements.date_is_in_future;
                return null;
            }
        });
        insertQuestion(__.makeMultiColCBI("s3bq7", ColumnCount.DOUBLE, new RequiredValidator()));
        insertQuestion(__.makeGI("s3bg3", new GroupInput[]{
                __.prepareGI_RBI("s3bq8", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_KBI("s3bq9", 2, new RequiredValidator())
        }));
        // The same map is reused for s3bq10 and now holds only key 15.
        specifiables.clear();
        specifiables.put(15, new DatumIdentifier("s3b", "q10"));
        insertQuestion(__.makeMultiColRBI("s3bq10", ColumnCount.DOUBLE, new RequiredValidator(), specifiables))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        // g1 is read directly from the enclosing method, and index 1 is its s3bq2
                        // input.
                        ValueStore[] ans = g1.getAnswers()[1];// get g1 second question answers
                        // Only a first value of 2 shows s3bq10; a missing, empty or different
                        // value, including 3, returns the empty string.
                        if (ans == null || ans.length <= 0 || ans[0] == null || ans[0].toInt() != 2) {
                            return "";// hide the question
                        }
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }
                });
        // Options are a header item first, then one item per entry of each list, with section
        // entries before household members and no de-duplication.
        SpinnerItemMember.LabelMaker labelMaker = mContext.getDefaultLabelMakerForItemSpinnerRoster();
        List<SpinnerItemRoster> options = new ArrayList<>();
        List<RosterSection> maleMembers = new ArrayList<>(mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext()));
        List<RosterSection> femaleMembers = mViewModel.getHouseholdMembers();
        options.add(new SpinnerItemRoster("Household Members"));
        for (RosterSection member : maleMembers)
            options.add(new SpinnerItemRoster(member, labelMaker));
        for (RosterSection member : femaleMembers)
            options.add(new SpinnerItemRoster(member, labelMaker));
        insertQuestion(__.makeHouseholdMembers_SI("s3bq11", options, new RequiredValidator()));

        // g2 becomes dependent on g1 only after every question has been inserted.
        g1.addDependentQuestion(g2);
    }
}
