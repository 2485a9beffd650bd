/*
 * Defines a short section of three questions in insertion order: a two-column radio question, a
 * numeric entry, and a two-column grid of four numeric cells, s10cq3a to s10cq3d. No conditions,
 * listeners or validators are attached to any of them.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;

public class S10CMap extends QuestionnaireMap {

    public S10CMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // s10cq1
        insertQuestion(__.makeMultiColRBI("s10cq1", ColumnCount.DOUBLE));
        insertQuestion(__.makeKBI("s10cq2", 2));
        // grid
        insertQuestion(__.makeGI("s10cq3", new GroupInput[]{
                __.prepareGI_GridKBI("s10cq3_", ColumnCount.DOUBLE, 2, "s10cq3a", "s10cq3b",
                        "s10cq3c", "s10cq3d")
        }));
    }
}
