/*
 * Pairs a check value with one keyboard sub-input, using the sub-input array of GroupInputChecked.
 * Export writes the check to index + "a" and then lets the sub-input write its own field. Import
 * reads the sub-input only when a check value is stored.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A check box stored in the field index + "a" and, while checked, one keyboard input stored in the
 * field index + "b".
 */
public class GroupInputCheckedKBI extends GroupInputChecked {

    public GroupInputCheckedKBI(String index, int inputType, Validator validator, String... extras) {
        // For an index of "q5" the sub-input is "q5b". Passing null as the sub-input's extras
        // gives it none.
        super(index, new GroupInput[]{new GroupInputKBI(index + "b", inputType, validator, null)}, null, extras);
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        model.set(this.getIndex() + "a", this.getCheck());
        this.mSubInputs[0].exportAnswer(model);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        ValueStore check = model.get(this.getIndex() + "a");
        // With no stored check, the sub-input is not read at all, and the result is false even if
        // "q5b" holds a value.
        if (check == null)
            return false;
        this.setCheck(check);
        this.mSubInputs[0].importAnswer(model);
        return true;
    }
}
