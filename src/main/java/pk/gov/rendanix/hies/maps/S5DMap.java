/*
 * Registers eight required double-column questions in a loop, each built with the arguments 1 and
 * 99 and a null datum map.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S5DMap extends QuestionnaireMap {

    public S5DMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Keys run from s5bq1 through s5bq8 inclusive.
        for (int i = 1; i <= 8; i++) {
            insertQuestion(
                    __.makeMultiColRBI("s5bq" + i, ColumnCount.DOUBLE, 1, 99,  new RequiredValidator(), null)
            );
        }
    }
}
