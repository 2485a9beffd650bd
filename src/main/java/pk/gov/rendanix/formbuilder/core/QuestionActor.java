package pk.gov.rendanix.formbuilder.core;

import android.view.View;
import android.view.ViewGroup;

import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * The buttons shown once a section's questions are done (save, next section, repeat ...).
 */
public class QuestionActor extends Question {

    public QuestionActor(ButtonInput[] buttons) {
        this("", new ButtonInputAdapter(buttons));
    }

    public QuestionActor(String label, AskableAdapter adapter) {
        super(label, adapter);
    }

    /**
     * Buttons take no answers: the answer listener sets them up (locks some) once they are shown.
     */
    @Override
    public View inflate(ActivitySection context, ViewGroup parent) {
        View view = super.inflate(context, parent);
        AskableAdapter.OnAnswerEvent listener = getAdapter().getOnAnswerEventListener();
        if (listener != null)
            listener.onAnswer(context.getQuestionnaireManager(), getAdapter().getAskables());
        return view;
    }

    /**
     * Buttons hold no answers for the section's export.
     */
    @Override
    public ValueStore[][] getAnswers() {
        return new ValueStore[0][];
    }

    @Override
    public boolean isAskable() {
        return false;
    }
}
