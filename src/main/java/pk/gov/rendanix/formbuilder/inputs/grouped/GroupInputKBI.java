package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.text.InputFilter;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A label and one keyboard input, stored in the field named by the index.
 */
public class GroupInputKBI extends GroupInputSingulars {

    public GroupInputKBI(String index, int inputType, Validator validator, InputFilter filter, String... extras) {
        super(index, R.layout.input_group_tv_kbi,
                new SingularInput[]{new KeyboardInput(index, inputType, validator, filter)}, validator, extras);
    }
}
