/*
 * Builds the ordered question list for one member's S4C section: a presence question s4cq0, three
 * ten-row radio groups (s4cq1 to s4cq3), then single questions s4cq4 to s4cq11. Each group's
 * PostCondition copies its answers into a shared field, and the next group's input callback and
 * conditions read that field to prefill and lock rows or to pick where the range jumps. The
 * presence answer is kept consistent with the member's S4A entry and any saved S4C entry, both
 * looked up through the view model. Because the shared fields are filled in PostConditions, the
 * groups have to be answered in order, and the dependency chain at the end links them in that same
 * order.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4CModel;

public class S4CMap extends QuestionnaireMap {

    /**
     * Answers of the s4cq1 group, one ValueStore row per item with the choice in element 0;
     * written by its PostCondition and read by the s4cq2 group's callback, which does nothing
     * while this is still null.
     */
    ValueStore[][] q1Answers;
    /**
     * Answers of the s4cq2 group, set in its PostCondition; the s4cq3 group's callback and
     * PreCondition read it, and the PreCondition expects it to be set already, so s4cq2 must be
     * answered first.
     */
    ValueStore[][] q2Answers;
    /**
     * Answers of the s4cq3 group; the PreConditions of s4cq4 and s4cq5 read it to decide what they
     * return.
     */
    ValueStore[][] q3Answers;
    /**
     * Cached S4A entry for the current member, looked up again whenever it is null or its sno
     * differs from the current member ID, so a member switch triggers a fresh lookup.
     */
    private S4AModel s4a;

    public S4CMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions(){
        // Reused by several questions: before each use it is cleared and given the integer key
        // that maps to a DatumIdentifier, then passed to the factory.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        Question q1 = insertQuestion(
                __.makeMultiColRBI(
                        "s4cq0",
                        ColumnCount.DOUBLE,
                        new RequiredValidator()
                ))
                .setConditions(new Question.Conditions() {
                    // Prefills s4cq0 before it is shown, from S4A's s4aq0 when present, otherwise
                    // from the first saved S4C entry of the current member; every path returns
                    // null.
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        ViewModelSection viewModel = manager.getViewModel();
                        if(s4a==null || s4a.sno != viewModel.getCurrentMemberID())
                            s4a = (S4AModel) viewModel.getSectionEntryByFormContext(
                                viewModel.getFormContext()
                                    .cloneWith(
                                        MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class),
                                        viewModel.getCurrentMemberID()
                                    )
                            );

                        // The lookup can yield an entry whose sno is not the current member; such
                        // a result is dropped so the fallback scan below runs instead.
                        if(s4a!=null && s4a.sno != viewModel.getCurrentMemberID())
                            s4a = null;

                        if(s4a==null || s4a.s4aq0==null){
                            // Scans the saved S4C entries; the first whose sno matches the current
                            // member supplies the prefill and ends the loop, and with no match
                            // nothing is loaded.
                            for(SectionModel s: viewModel.getSectionEntries()){
                                S4CModel model = (S4CModel) s;
                                if(viewModel.nseCurrentMemberId(model.sno)) {
                                    // The key is the question name plus the stored value, e.g. a
                                    // stored 2 gives "s4cq0_2" with ValueStore(2).
                                    self.loadAnswer("s4cq0_" + model.s4cq0, new ValueStore(model.s4cq0.intValue()));
                                    break;
                                }
                            }
                            return null;
                        }
                        // S4A's recorded answer takes precedence over any saved S4C entry.
                        self.loadAnswer("s4cq0_"+s4a.s4aq0, new ValueStore(s4a.s4aq0.intValue()));
                        return null;
                    }

                    // Rejects a change of presence: the entered answer must equal S4A's s4aq0 when
                    // that is set and must equal s4cq0 in every saved S4C entry of this member;
                    // any mismatch returns presence_can_not_be_changed.
                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        ViewModelSection viewModel = manager.getViewModel();
                        if(s4a==null || s4a.sno != viewModel.getCurrentMemberID())
                            s4a = (S4AModel) viewModel.getSectionEntryByFormContext(
                                    viewModel.getFormContext()
                                            .cloneWith(
                                                    MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class),
                                                    viewModel.getCurrentMemberID()
                                            )
                            );
                        if(s4a!=null && s4a.s4aq0 != null && s4a.s4aq0 != self.getAnswers()[0][0].toInt())
                            return ErrorStatements.getInstance().presence_can_not_be_changed;
                        for(SectionModel s: viewModel.getSectionEntries()) {
                            S4CModel model = (S4CModel) s;
                            if(viewModel.nseCurrentMemberId(model.sno))
                                if(self.getAnswers()[0][0].toInt() != model.s4cq0)
                                    return ErrorStatements.getInstance().presence_can_not_be_changed;
                        }
                        // Answer 2 sends the range to the end, skipping s4cq1 onward; both
                        // branches return null, so the answer is accepted either way.
                        if(self.getAnswers()[0][0].toInt() == 2){
                            manager.changeQuestionRangeToEnd();
                            return null;
                        }
                        return null;
                    }
                });


        // Ten required three-column rows s4cq1a to s4cq1j; their order gives the row indexes the
        // s4cq2 callback uses.
        Question q2 = insertQuestion(__.makeGI("s4cq1", new GroupInput[]{
                __.prepareGI_RBI("s4cq1a", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1b", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1c", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1d", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1e", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1f", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1g", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1h", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1i", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq1j", ColumnCount.TRIPLE, new RequiredValidator())
                }))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {

                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Stored for the s4cq2 callback, which forces and locks the rows answered
                        // 3 here.
                        q1Answers = self.getAnswers();
                        // If every row is 3 the range jumps to s4cq11, skipping s4cq2 through
                        // s4cq10; an empty answer array also counts, because the loop never clears
                        // the flag.
                        boolean allR3 = true;
                        for (ValueStore[] a : q1Answers)
                            if (!(a[0].toInt() == 3)) {
                                allR3 = false;
                                break;
                            }
                        if (allR3)
                            manager.changeQuestionRange("s4cq11");
                        return null;
                    }
                });


        // Ten two-column rows; the lambda receives the manager and this group's inputs and mirrors
        // s4cq1 by index, so both groups need the same row count.
        Question q3 = insertQuestion(__.makeGI("s4cq2", new GroupInput[]{
                __.prepareGI_RBI("s4cq2a", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2b", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2c", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2d", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2e", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2f", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2g", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2h", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2i", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq2j", ColumnCount.DOUBLE, new RequiredValidator())
        },(manager, groupInputs) -> {
            // Nothing is forced until s4cq1's PostCondition has stored its answers.
            if(q1Answers==null)return;
            //lock radiobuttons with value of 3 by loading 2
            for (int i = 0; i < q1Answers.length; i++) {
                // The isUnlocked check keeps an already forced row from being posted again.
                if (q1Answers[i][0].toInt() == 3 && groupInputs[i].isUnlocked()) {
                    // Copy of i, because the posted lambda can capture only an effectively final
                    // variable.
                    int index = i;
                    // Posted to the first input's view so the load and lock run later on that
                    // view's UI thread; loading 2 and then locking fixes the row at 2.
                    groupInputs[0].getView().post(() -> {
                        groupInputs[index].loadAnswerIntoInputView(manager.getViewModel(), new ValueStore(2));
                        groupInputs[index].lock();
                    });
                }
            }
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Stored for the s4cq3 callback and PreCondition.
                q2Answers = self.getAnswers();
                boolean allR2 = true;
                for (ValueStore[] a : q2Answers)
                    if (!(a[0].toInt() == 2)) {
                        allR2 = false;
                        break;
                    }
                // Every row answered 2, or no rows at all, ends the section after this group.
                if (allR2)
                    manager.changeQuestionRangeToEnd();
                return null;
            }
        });


        // Three-column rows s4cq3a to s4cq3j; the lambda fills and locks every row whose s4cq2 row
        // was answered 2.
        Question q4 = insertQuestion(__.makeGI("s4cq3", new GroupInput[]{
                __.prepareGI_RBI("s4cq3a", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3b", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3c", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3d", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3e", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3f", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3g", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3h", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3i", ColumnCount.TRIPLE, new RequiredValidator()),
                __.prepareGI_RBI("s4cq3j", ColumnCount.TRIPLE, new RequiredValidator())
                },(manager, groupInputs) -> {
            if(q2Answers==null)return;
            for (int i = 0; i < q2Answers.length; i++) {
                if (q2Answers[i][0].toInt() == 2 && groupInputs[i].isUnlocked()) {
                    int index = i;
                    groupInputs[0].getView().post(() -> {
                        // Loads s4cq2's own ValueStore for that row rather than a new one; by the
                        // check above its value is 2.
                        groupInputs[index].loadAnswerIntoInputView(manager.getViewModel(), q2Answers[index]);
                        groupInputs[index].lock();
                    });
                }
            }
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Reads s4cq2 rows f (index 5) and g (index 6): row f equal to 1 loads 1 under the
                // key s4cq6, otherwise row g equal to 10 loads 1 under s4cq7, so at most one of
                // the two is loaded.
                if(q2Answers[5][0].toInt()==1)
                    self.loadAnswer("s4cq6", new ValueStore(1));
                else if(q2Answers[6][0].toInt()==10)
                    self.loadAnswer("s4cq7", new ValueStore(1));
                return null;
            }
            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Stored for the PreConditions of s4cq4 and s4cq5.
                q3Answers = self.getAnswers();
                // Rows h or i (indexes 7 and 8) answered 1 move the range to s4cq7, skipping s4cq4
                // to s4cq6.
                if(q3Answers[7][0].toInt()==1 || q3Answers[8][0].toInt()==1)
                    manager.changeQuestionRange("s4cq7");
                return null;
            }
        }).setCritical();

        // Key 21 of s4cq4 is tied to the datum identifier ("4c","q4").
        specifiable.put(21, new DatumIdentifier("4c","q4"));
        insertQuestion(__.makeMultiColRBI("s4cq4", ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Returns null only when s4cq3 has no stored answers or all its rows are
                        // 2; any other row value makes it return an empty string instead.
                        if(q3Answers!=null){
                            boolean allR2 = true;
                            for (ValueStore[] a : q3Answers)
                                if (!(a[0].toInt() == 2)) {
                                    allR2 = false;
                                    break;
                                }
                            if(!allR2){
                                return "";
                            }
                        }

                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Always ends the range after s4cq4, so moving on from here never reaches
                        // s4cq5 or later.
                        manager.changeQuestionRangeToEnd();
                        return null;
                    }
                });

        // Cleared so key 21 does not carry over to s4cq5, which uses key 14.
        specifiable.clear();
        specifiable.put(14, new DatumIdentifier("s4c","q5"));
        insertQuestion(__.makeMultiColRBI("s4cq5", ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Same rule as s4cq4: null only with no s4cq3 answers or every row equal
                        // to 2, otherwise an empty string.
                        if(q3Answers!=null){
                            boolean allR2 = true;
                            for (ValueStore[] a : q3Answers)
                                if (!(a[0].toInt() == 2)) {
                                    allR2 = false;
                                    break;
                                }
                            if(!allR2){
                                return "";
                            }
                        }
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        insertQuestion(__.makeMultiColRBI("s4cq6", ColumnCount.DOUBLE, new RequiredValidator()));
        // Answer 1 on s4cq7 jumps to s4cq9, passing over s4cq8.
        insertQuestion(__.makeMultiColRBI("s4cq7", ColumnCount.DOUBLE, new RequiredValidator(
                new Jump[]{new Jump(
                        new ValueStore(1),
                        "s4cq9"
                )}
        )));

        specifiable.clear();
        specifiable.put(7,new DatumIdentifier("s4c","q8"));
        insertQuestion(__.makeMultiColRBI("s4cq8", ColumnCount.DOUBLE, new RequiredValidator(),specifiable));

        insertQuestion(__.makeMultiColRBI("s4cq9", ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Marks s4cq9 critical each time it is completed.
                        self.setCritical();
                        int ans = self.getAnswers()[0][0].toInt();
                        // Answer 1 or 3 ends the range; any other answer continues to s4cq10 and
                        // s4cq11.
                        if (ans == 1 || ans == 3)
                            manager.changeQuestionRangeToEnd();
                        return null;
                    }
                });
        specifiable.clear();
        specifiable.put(7, new DatumIdentifier("s4c","q10"));
        insertQuestion(__.makeMultiColRBI("s4cq10", ColumnCount.DOUBLE, new RequiredValidator(), specifiable));
        // Last question, and the target of s4cq1's all-3 jump.
        insertQuestion(__.makeMultiColRBI("s4cq11", ColumnCount.DOUBLE, new RequiredValidator() ));

        // Links each group to the one before it, s4cq0 to s4cq1 to s4cq2 to s4cq3, the order in
        // which the shared answer fields are filled and read.
        q1.addDependentQuestion(q2);
        q2.addDependentQuestion(q3);
        q3.addDependentQuestion(q4);
    }
}
