/*
 * Defines four questions in order, s5cq1 to s5cq4. s5cq1 is marked critical and kept in q1 so that
 * the last question's precondition can read its answer. Two of the questions get a map from an
 * answer value to a DatumIdentifier. The required validator on s5cq2 carries a Jump that pairs the
 * value 7 with the key s5cq4.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.LessThanValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S5CMap extends QuestionnaireMap {
    public S5CMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // The map is keyed by answer value; here value 7 maps to the datum s5c/q1.
        HashMap<Integer, DatumIdentifier> datums = new HashMap<>();
        datums.put(7, new DatumIdentifier("s5c", "q1"));

        Question q1 = insertQuestion(
                __.makeMultiColRBI("s5cq1", ColumnCount.DOUBLE, new RequiredValidator(), datums)
        ).setCritical();

        insertQuestion(
                __.makeMultiColRBI("s5cq2", ColumnCount.DOUBLE,
                        new RequiredValidator(new Jump[]{
                                new Jump(new ValueStore(7), "s5cq4")
                        }))
        );

        // After clearing, the map handed to s5cq3 holds only the entry for value 6.
        datums.clear(); // reusing variable
        datums.put(6, new DatumIdentifier("s5c", "q3"));
        insertQuestion(
                __.makeMultiColRBI("s5cq3", ColumnCount.DOUBLE, new RequiredValidator(), datums)
        );

        // Numeric entry whose value is checked by a LessThanValidator against 10000.
        insertQuestion(
                __.makeKBI("s5cq4", 2, new LessThanValidator(new ValueStore(10000)))
        ).setConditions(new Question.Conditions() {
            // q1 is captured from the enclosing method, and its answer is read at row 0, column 0:
            // an answer of 2 yields "", while 3 or 4 yields null.
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Asked only when the first answer of s5cq1 is 3 or more, in which case the
                // precondition returns null; otherwise it returns a non-null value.
                return (q1.getAnswers()[0][0].toInt() >= 3) ? null : "";
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Returns null unconditionally, the same value the precondition returns when the
                // question is asked.
                return null;
            }
        });
    }
}
