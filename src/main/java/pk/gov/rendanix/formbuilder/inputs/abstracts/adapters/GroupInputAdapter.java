package pk.gov.rendanix.formbuilder.inputs.abstracts.adapters;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;

public class GroupInputAdapter implements AskableAdapter {
    private final GroupInput[] mInputs;
    private OnAnswerEvent mOnAnswerEvent;

    public GroupInputAdapter(GroupInput[] inputs) {
        this.mInputs = inputs;
    }

    @Override
    public GroupInput[] getAskables() {
        return this.mInputs;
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
