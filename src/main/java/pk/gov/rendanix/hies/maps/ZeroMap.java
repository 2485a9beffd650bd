/*
 * Adds two standalone keyboard questions, a contact number and a remarks field, in that order.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.validator.OptionalValidator;
import pk.gov.rendanix.formbuilder.validator.PhoneNumberValidator;

public class ZeroMap extends QuestionnaireMap {

    public ZeroMap(QuestionnaireBuilder questionBuilder) {
        super(questionBuilder);
    }

    @Override
    protected void initQuestions(){
        // The phone-number check is wrapped in OptionalValidator, while remarks below is built
        // with no validator at all.
        Question contact = __.makeKBI("hhhcno", 2, new OptionalValidator(new PhoneNumberValidator()));
        insertQuestion(contact);

        Question remarks = __.makeKBI("remarks", 1);
        insertQuestion(remarks);
    }
}
