/*
 * Builds another member section as an ordered list of questions whose visibility is controlled in
 * three ways. A group callback shows or hides the second and third inputs of s3cg1, pre-conditions
 * hide three questions for members under 10, and s3cg1 and s3cq8 send the flow further ahead. No
 * post-condition here rejects an answer, and g1's only effect is a range change. After all
 * questions are inserted, s3cq5 is registered as dependent on g1.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.Range;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S3CMap extends QuestionnaireMap {
    /**
     * Unlike S3BMap, this class keeps no context and passes the builder straight to the
     * superclass.
     */
    public S3CMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Reused for s3cq9 with key 11, then cleared and refilled with key 7 for s3cq12.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        // s3cq2 is bounded by 0 and 15 through BetweenValidator.
        Question g1 = insertQuestion(__.makeGI("s3cg1", new GroupInput[]{
                __.prepareGI_RBI("s3cq1", ColumnCount.DOUBLE, new RequiredValidator()),
                __.prepareGI_KBI("s3cq2", 2, new BetweenValidator(new ValueStore(0), new ValueStore(15))),
                __.prepareGI_RadioCheckedInput("s3cq3",
                        __.prepareGI_RBI("s3cq4", ColumnCount.DOUBLE, new RequiredValidator()),
                        new RequiredValidator())
        }, (qm, askables) -> {// second and third inputs only shown when the first answer is 1 to 3
            // A null first answer hides both inputs, and so do 0 and 4 or above; for example, 2
            // shows them and 5 hides them.
            ValueStore q1 = askables[0].getAnswer(0);
            if (q1 != null && q1.toInt() > 0 && q1.toInt() < 4) {
                askables[1].show();
                askables[2].show();
            } else {
                askables[1].hide();
                askables[2].hide();
            }
        }))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        //  manipulate the range
                        ValueStore[] ans = q.getAnswers()[0];
                        // Uses the same 1 to 3 range as the callback, so whenever the extra inputs
                        // are shown the range is moved to s3cg2, the group inserted right after
                        // s3cq5; ans itself is indexed without a null check.
                        if (ans[0] != null && (ans[0].toInt() == 1 || ans[0].toInt() == 2 || ans[0].toInt() == 3))
                            qm.changeQuestionRange("s3cg2");
                        // Always accepts the answer.
                        return null;
                    }

                });
        Question q2 = insertQuestion(__.makeMultiColCBI("s3cq5", ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    // For example, age 9 returns the empty string and age 10 returns null; s3cq12
                    // and s3cq13 repeat this rule.
                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        // fetch age of member and skip if age is less than 10
                        return qm.getViewModel().getCurrentMember().getAge() < 10 ? "" : null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }
                });
        insertQuestion(__.makeGI("s3cg2", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s3cq6",
                        __.prepareGI_RBI("s3cq7", ColumnCount.TRIPLE, new RequiredValidator()),
                        new RequiredValidator())
        }));
        // Answers in Range(2, 3) carry a Jump to s3cg3, which is inserted immediately after s3cq9.
        insertQuestion(__.makeMultiColRBI("s3cq8", ColumnCount.TRIPLE, new RequiredValidator(new Jump[]{new Jump(new Range<>(2, 3), "s3cg3")})));
        // Unlike the s3b entries, this identifier also carries a ValueStore equal to its key of
        // 11.
        specifiable.put(11, new DatumIdentifier("3c", "q9", new ValueStore(11)));
        insertQuestion(__.makeMultiColCBI("s3cq9", ColumnCount.DOUBLE, new RequiredValidator(), specifiable));
        insertQuestion(__.makeGI("s3cg3", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s3cq10",
                        __.prepareGI_RBI("s3cq11", ColumnCount.DOUBLE, new RequiredValidator()),
                        new RequiredValidator())
        }));
        // After clearing, s3cq12 gets only key 7.
        specifiable.clear();
        specifiable.put(7, new DatumIdentifier("3c", "q12"));
        insertQuestion(__.makeMultiColCBI("s3cq12", ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        // fetch age of member and skip if age is less than 10
                        return qm.getViewModel().getCurrentMember().getAge() < 10 ? "" : null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }
                });
        insertQuestion(__.makeMultiColRBI("s3cq13", ColumnCount.TRIPLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager qm, Question q) {
                        // fetch age of member and skip if age is less than 10
                        return qm.getViewModel().getCurrentMember().getAge() < 10 ? "" : null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager qm, Question q) {
                        return null;
                    }
                });
        // Only q2 is tied to g1 in this map, and the call comes after both questions exist.
        g1.addDependentQuestion(q2);// q2 dependent on g1
    }
}
