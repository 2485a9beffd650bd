package pk.gov.rendanix.formbuilder.inputs.singular.adapters;

import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;

public class ButtonInputAdapter implements AskableAdapter {
    private final ButtonInput[] mButtons;
    private OnAnswerEvent mOnAnswerEvent;

    public ButtonInputAdapter(ButtonInput... buttons) {
        this.mButtons = buttons;
    }

    @Override
    public ButtonInput[] getAskables() {
        return this.mButtons;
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
