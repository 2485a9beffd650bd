/*
 * Declares a fixed block of four question groups made of CKBI inputs, twenty in all. None of the
 * groups has a validator, a listener or a display condition, so every group is always shown.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;

public class S9BMap extends QuestionnaireMap {
    public S9BMap(QuestionnaireBuilder qBuilder){
        super(qBuilder);
    }
    @Override
    protected void initQuestions() {
        insertQuestion(__.makeGI("s9bg1", new GroupInput[]{
                __.prepareGI_CKBI("s9bq1"),
                __.prepareGI_CKBI("s9bq2"),
                __.prepareGI_CKBI("s9bq3"),
                __.prepareGI_CKBI("s9bq4"),
                __.prepareGI_CKBI("s9bq5")
        }));

        insertQuestion(__.makeGI("s9bg1", new GroupInput[]{
                __.prepareGI_CKBI("s9bq6"),
                __.prepareGI_CKBI("s9bq7"),
                __.prepareGI_CKBI("s9bq8"),
                __.prepareGI_CKBI("s9bq9"),
                __.prepareGI_CKBI("s9bq10")
        }));

        // The third group ends with the radio-checked input s9bq17, which is given an empty
        // sub-input array and a null validator, so it carries no nested inputs.
        insertQuestion(__.makeGI("s9bg1", new GroupInput[]{
                __.prepareGI_CKBI("s9bq11"),
                __.prepareGI_CKBI("s9bq12"),
                __.prepareGI_CKBI("s9bq13"),
                __.prepareGI_CKBI("s9bq14"),
                __.prepareGI_CKBI("s9bq15"),
                __.prepareGI_CKBI("s9bq16"),
                __.prepareGI_RadioCheckedInput("s9bq17", new GroupInput[0], null)
        }));

        insertQuestion(__.makeGI("s9bg1", new GroupInput[]{
                __.prepareGI_CKBI("s9bq18"),
                __.prepareGI_CKBI("s9bq19"),
                __.prepareGI_CKBI("s9bq20"),
                __.prepareGI_CKBI("s9bq21")
        }));
    }
}
