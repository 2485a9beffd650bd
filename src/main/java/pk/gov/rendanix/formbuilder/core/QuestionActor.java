package pk.gov.rendanix.formbuilder.core;

import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;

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

    @Override
    public boolean isAskable() {
        return false;
    }
}
