package pk.gov.rendanix.formbuilder.inputs.grouped;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A check box and, while checked, one keyboard input stored in the field index + "b".
 */
public class GroupInputCheckedKBI extends GroupInputChecked {

    public GroupInputCheckedKBI(String index, int inputType, Validator validator, String... extras) {
        super(index, new GroupInput[]{new GroupInputKBI(index + "b", inputType, validator, null)}, null, extras);
    }
}
