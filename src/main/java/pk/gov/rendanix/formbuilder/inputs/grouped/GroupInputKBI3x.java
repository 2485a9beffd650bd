/*
 * Builds three keyboard inputs that share one input type, each given the validator chosen for it
 * by GroupInputKBI2x.pick, inside the three-input layout. The group itself gets a null validator,
 * so each input keeps only the validator picked for it.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Three keyboard inputs (for example day, month and year), stored in the fields index + "a", "b"
 * and "c".
 */
public class GroupInputKBI3x extends GroupInputSingulars {

    public GroupInputKBI3x(String index, int inputType, Validator[] validators, String... extras) {
        super(index, R.layout.input_group_kbi_3x, new SingularInput[]{
                new KeyboardInput(index + "a", inputType, GroupInputKBI2x.pick(validators, 0)),
                new KeyboardInput(index + "b", inputType, GroupInputKBI2x.pick(validators, 1)),
                new KeyboardInput(index + "c", inputType, GroupInputKBI2x.pick(validators, 2))}, null, extras);
    }

    public KeyboardInput[] getInternalInputs() {
        // Each cast holds because the constructor fills mInputs only with KeyboardInput instances.
        return new KeyboardInput[]{(KeyboardInput) this.mInputs[0], (KeyboardInput) this.mInputs[1], (KeyboardInput) this.mInputs[2]};
    }
}
