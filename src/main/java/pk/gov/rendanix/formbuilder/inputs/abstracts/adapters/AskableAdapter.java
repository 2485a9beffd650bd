package pk.gov.rendanix.formbuilder.inputs.abstracts.adapters;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;

/**
 * The askables of one question, and the listener run when any of their answers changes.
 */
public interface AskableAdapter {
    Askable[] getAskables();

    void setOnAnswerEventListener(OnAnswerEvent listener);

    OnAnswerEvent getOnAnswerEventListener();

    interface OnAnswerEvent {
        void onAnswer(IQuestionnaireManager manager, Askable[] askables);
    }
}
