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

    /**
     * An adapter over a fixed array of askables.
     */
    class Base<T extends Askable> implements AskableAdapter {
        private final T[] mAskables;
        private OnAnswerEvent mOnAnswerEvent;

        public Base(T[] askables) {
            this.mAskables = askables;
        }

        @Override
        public T[] getAskables() {
            return this.mAskables;
        }

        @Override
        public void setOnAnswerEventListener(OnAnswerEvent listener) {
            this.mOnAnswerEvent = listener;
        }

        @Override
        public OnAnswerEvent getOnAnswerEventListener() {
            return this.mOnAnswerEvent;
        }
    }
}
