package pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups;

import android.text.InputFilter;
import android.widget.EditText;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSingulars;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * The 8 amount fields of an expenditure item, indexed index + "_1" to index + "_8".
 */
public class SGExpenditureKBI8x extends GroupInputSingulars {

    public SGExpenditureKBI8x(String index, int inputType, Validator validator, InputFilter filter) {
        super(index, R.layout.subgroup_input_kbi_8x, makeInputs(index, inputType, validator, filter), validator);
    }

    private static SingularInput[] makeInputs(String index, int inputType, Validator validator, InputFilter filter) {
        SingularInput[] inputs = new SingularInput[8];
        for (int i = 0; i < inputs.length; i++)
            inputs[i] = new KeyboardInput(index + "_" + (i + 1), inputType, validator, filter);
        return inputs;
    }

    /**
     * The fields' views, or null before the subgroup is inflated.
     */
    public EditText[] getSubInputsViews() {
        if (this.getView() == null)
            return null;
        EditText[] views = new EditText[this.mInputs.length];
        for (int i = 0; i < views.length; i++)
            views[i] = ((KeyboardInput) this.mInputs[i]).getView();
        return views;
    }
}
