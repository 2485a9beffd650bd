package pk.gov.rendanix.formbuilder.inputs.grouped;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Two keyboard inputs, stored in the fields index + "a" and index + "b".
 */
public class GroupInputKBI2x extends GroupInputSingulars {

    public GroupInputKBI2x(String index, int[] inputTypes, Validator[] validators, String... extras) {
        super(index, R.layout.input_group_kbi_2x, new SingularInput[]{
                new KeyboardInput(index + "a", inputTypes[0], pick(validators, 0)),
                new KeyboardInput(index + "b", inputTypes[1], pick(validators, 1))}, null, extras);
    }

    /**
     * Validator i, or the last one when fewer are given.
     */
    static Validator pick(Validator[] validators, int i) {
        return validators == null || validators.length == 0 ? null : validators[Math.min(i, validators.length - 1)];
    }

    public KeyboardInput[] getInternalInputs() {
        return new KeyboardInput[]{(KeyboardInput) this.mInputs[0], (KeyboardInput) this.mInputs[1]};
    }
}
