/*
 * Builds a short section of seven questions in order. Value-based jumps on s4fq1 and s4fq4 move
 * past part of the list, and a PostCondition on s4fq4 cuts the range to the end for answer 3. One
 * HashMap supplies the specify-field mapping, first for s4fq2 and then for s4fq5.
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
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S4FMap extends QuestionnaireMap {

    public S4FMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

        // Answer 2 on s4fq1 is paired with the jump target s4fq3.
        insertQuestion(__.makeMultiColRBI("s4fq1", ColumnCount.DOUBLE
                                                               , new RequiredValidator(new Jump(new ValueStore(2),
                                                                                                     "s4fq3"))));
        // (8-1) evaluates to key 7.
        specifiable.put((8-1), new DatumIdentifier("4f", "q2"));
        insertQuestion(__.makeMultiColRBI("s4fq2", ColumnCount.DOUBLE, new RequiredValidator(),
                                                        specifiable));
        // The two items of s4fq3 are built without a validator.
        insertQuestion(__.makeGI("s4fq3",
                                        __.prepareGI_RBI("s4fq31", ColumnCount.DOUBLE),
                                        __.prepareGI_RBI("s4fq32", ColumnCount.DOUBLE)
                       ));
        insertQuestion(
                __.makeMultiColRBI("s4fq4", ColumnCount.DOUBLE, new RequiredValidator(new Jump(new ValueStore(1), "s4fq7"))))
              .setConditions(
                new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Answer 3 calls changeQuestionRangeToEnd. Answer 1 is handled by the
                        // validator's jump to s4fq7 instead.
                        if(self.getAnswers()[0][0].toInt() == 3)
                            manager.changeQuestionRangeToEnd();
                        return null;
                    }
                }
              );
        // Removes key 7 so that s4fq5 receives only the key added next.
        specifiable.clear();
        // Option 5 gives key 4. Its specify field is stored as 4f/q5.
        specifiable.put((5-1), new DatumIdentifier("4f", "q5"));
        // s4fq5, s4fq6 and s4fq7 are built without a RequiredValidator.
        insertQuestion(__.makeMultiColRBI("s4fq5", ColumnCount.DOUBLE, specifiable));
        insertQuestion(__.makeMultiColRBI("s4fq6", ColumnCount.DOUBLE));
        insertQuestion(__.makeMultiColRBI("s4fq7", ColumnCount.DOUBLE));
    }
}
