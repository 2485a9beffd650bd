/*
 * Groups ButtonInput askables, handing the given buttons directly to AskableAdapter.Base.
 */
package pk.gov.rendanix.formbuilder.inputs.singular.adapters;

import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.AskableAdapter;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;

public class ButtonInputAdapter extends AskableAdapter.Base<ButtonInput> {

    public ButtonInputAdapter(ButtonInput... buttons) {
        super(buttons);
    }
}
