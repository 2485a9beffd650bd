/*
 * Builds the s3d section: a chain of radio-button questions followed by a numeric grid whose last
 * cell holds a total. initQuestions registers the questions in order, and their PreCondition and
 * PostCondition callbacks read the manager's view model to move the question range to s3dq7 or to
 * the end, or to return an error message. q1, q2 and q4 are kept in locals so later callbacks can
 * read their answers directly. The grid's change callback keeps its last cell equal to the sum of
 * the other cells, and its PostCondition rejects a zero total.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.models.S3DModel;
import pk.gov.rendanix.utils.NullSafe;

public class S3DMap extends QuestionnaireMap {
    public S3DMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Reused for s3dq5, s3dq6 and s3dq7: it is cleared and refilled with one option key before
        // each of those insertQuestion calls.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

        // Answering 1 jumps straight to s3dq4, so s3dq2 is not reached on that path.
        Question q1 = insertQuestion(__.makeMultiColRBI("s3dq1", ColumnCount.DOUBLE,
                new RequiredValidator(new Jump(new ValueStore(1),"s3dq4")))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // The sno comparison ignores other members' entries, and break stops at the first
                // matching entry so the range change is issued once.
                for (SectionModel m : manager.getViewModel().getSectionEntries()) {
                    S3DModel model = (S3DModel) m;
                    if(Objects.equals(model.sno, manager.getViewModel().getCurrentMemberID())
                        && NullSafe.equals(model.s3dq1, 2) && NullSafe.equals(model.s3dq2, 2)){
                            //case: member already has an entry with Q1 == 2 and Q2 == 2, skip the rest
                            manager.changeQuestionRangeToEnd();
                            break;
                    }
                }

                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {

                // A non-null resume model means a saved entry is being reopened; only then is a
                // changed answer checked.
                S3DModel model = (S3DModel) manager.getViewModel().getResumeModel();
                int ans = self.getAnswers()[0][0].toInt();

                if(model != null) {
                    List<SectionModel> iterations = manager.getViewModel().getSectionEntriesFor(manager.getViewModel().getCurrentMemberID());
                    // A member with one entry may change the answer freely. With two entries, a
                    // saved s3dq1 of 1 and a new answer of 2 gives not_allowed_to_change.
                    if(iterations.size() > 1 && !NullSafe.equals(ans, model.s3dq1)) {
                        return ErrorStatements.not_allowed_to_change;
                    }
                }

                return null;
            }
        });

        Question q2 = insertQuestion(__.makeMultiColRBI("s3dq2", ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self)
                    {
                        // dont allow to change iterations after first time
                        List<SectionModel> iterations = manager.getViewModel().getSectionEntriesFor(manager.getViewModel().getCurrentMemberID());
                        // Same lock as for s3dq1: with more than one entry for the member, the
                        // saved s3dq2 may not be altered.
                        S3DModel resumeModel = (S3DModel) manager.getViewModel().getResumeModel();
                        int ans = self.getAnswers()[0][0].toInt();
                        if (resumeModel != null && iterations.size() > 1 && !NullSafe.equals(ans, resumeModel.s3dq2)) {
                            return ErrorStatements.not_allowed_to_change;
                        }

                        // not allow 2 to exists after recording any item's visit.
                        if(iterations.size() > 1){
                            for(SectionModel m : iterations) {
                                S3DModel model = (S3DModel) m;
                                // Every entry of the member is checked. If any entry is not the
                                // pair (2, 2), an answer of 2 is refused. For example, an entry
                                // with s3dq1 = 1 blocks a new answer of 2.
                                if (!(NullSafe.equals(model.s3dq1, 2) && NullSafe.equals(model.s3dq2, 2))
                                        && self.getAnswers()[0][0].toInt() == 2) {
                                    return ErrorStatements.cant_unvisit_the_visited;
                                }
                            }

                        }

                        // Answer 1 moves the range to s3dq7, past s3dq4 to s3dq6. Answer 2 moves
                        // it to the end, as q1's PreCondition does for members already recorded
                        // with (2, 2).
                        if(self.getAnswers()[0][0].toInt() == 1) {
                            manager.changeQuestionRange("s3dq7");
                        }

                        if(self.getAnswers()[0][0].toInt() == 2){
                            manager.changeQuestionRangeToEnd();
                        }
                        return null;
                    }
                });

        // Answer 3 jumps to s3dq7, which passes over s3dq5 and s3dq6.
        Question q4 = insertQuestion(__.makeMultiColRBI("s3dq4", ColumnCount.DOUBLE,
                new RequiredValidator(new Jump(new ValueStore(3),"s3dq7"))));

        // Option 6 of s3dq5 is tied to DatumIdentifier("3d", "q5").
        specifiable.put(6, new DatumIdentifier("3d", "q5"));

        insertQuestion(__.makeMultiColRBI("s3dq5", ColumnCount.DOUBLE, new RequiredValidator(),specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Reads s3dq4 through the captured q4, while s3dq6 looks up the same
                        // answer by key through the manager.
                        if(q4.getAnswers()[0][0].toInt() == 4) {
                            return "";
                        }
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        specifiable.clear();
        specifiable.put(29, new DatumIdentifier("3d", "q6"));

        insertQuestion(__.makeMultiColRBI("s3dq6", ColumnCount.DOUBLE, new RequiredValidator(),specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Returns an empty string when s3dq4 was answered 3, the same value that
                        // also triggers s3dq4's jump to s3dq7.
                        if(manager.getAnswerFrom("s3dq4")[0][0].toInt() == 3){
                            return "";
                        }

                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        specifiable.clear();
        specifiable.put(9, new DatumIdentifier("3d", "q7"));

        // This is the only radio question here built without a RequiredValidator.
        insertQuestion(__.makeMultiColRBI("s3dq7", ColumnCount.DOUBLE, specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Null is returned on two routes: q1 = 2 with q2 = 1 (the route where
                        // s3dq2 moves the range to s3dq7), or q4 = 3 (s3dq4's jump). Every other
                        // combination gets an empty string. The q2 and q4 answers are null-checked
                        // because either question may have been passed over.
                        ValueStore q1Answer = q1.getAnswers()[0][0];
                        ValueStore[][] q2Answers = q2.getAnswers();
                        if (q1Answer.toInt() == 2 && q2Answers != null && q2Answers[0] != null && q2Answers[0][0].toInt() == 1)
                            return null;

                        ValueStore[][] ans4 = q4.getAnswers();
                        if (ans4 != null && ans4.length > 0 && ans4[0] != null && ans4[0][0] != null && ans4[0][0].toInt() == 3) {
                            return null;
                        }

                        return "";
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        insertQuestion(__.makeGI("s3dg1", new GroupInput[]{
                __.prepareGI_GridKBI("s3dq", ColumnCount.TRIPLE, 2,8,-1, null),
        }, (manager, groupInputs) -> {
            GroupInputGridKBI gi = (GroupInputGridKBI) groupInputs[0];
            ValueStore[] ans = gi.getAnswers();

            int total = 0;
            // Sums every cell except the last and skips blank cells. For example, cells 100, blank
            // and 50 give total 150.
            for(int i=0; i<ans.length-1; i++){
                if(ans[i] != null) {
                    total += ans[i].toInt();
                }
            }

            int ext = 0;
            if(ans[ans.length-1] != null) {
                ext = ans[ans.length-1].toInt();
            }

            // A total of 0 leaves the typed last cell alone. A total equal to the last cell needs
            // no rewrite. Otherwise the sum, such as 150, is written into the last cell and pushed
            // back to the view.
            if(total != 0 && total != ext){
                //update the total input with the computed sum
                gi.getInputByIndex(ans.length-1).setAnswer(new ValueStore(total));
                gi.getInputByIndex(ans.length-1).loadAnswerIntoInputView(manager.getViewModel());
            }
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] ans = self.getAnswers();
                // Rejects the grid when its last cell is 0, for example when all cells are blank
                // and the total is typed as 0.
                if(ans != null && ans[0] != null && ans[0][ans[0].length-1] != null && ans[0][ans[0].length-1].toInt() == 0){
                    return ErrorStatements.invalid_total_expenditure;
                }
                return null;
            }
        });

        // Called after q4 exists, since the link needs both question objects.
        q2.addDependentQuestion(q4);
    }
}
