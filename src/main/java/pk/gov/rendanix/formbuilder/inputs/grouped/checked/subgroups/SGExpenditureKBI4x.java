/*
 * Builds a subgroup of numbered keyboard fields that share one input type, validator and filter.
 * The eight-field subclass reuses it through the protected constructor, passing its own layout and
 * count.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups;

import android.text.InputFilter;
import android.widget.EditText;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSingulars;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * The 4 amount fields of an expenditure item, indexed index + "_1" to index + "_4"; the 8x
 * subgroup has 8.
 */
public class SGExpenditureKBI4x extends GroupInputSingulars {

    public SGExpenditureKBI4x(String index, int inputType, Validator validator, InputFilter filter) {
        this(index, R.layout.subgroup_input_kbi_4x, 4, inputType, validator, filter);
    }

    protected SGExpenditureKBI4x(String index, int layoutResId, int count, int inputType, Validator validator, InputFilter filter) {
        super(index, layoutResId, makeInputs(index, count, inputType, validator, filter), validator);
    }

    /**
     * Static because it runs inside the super call. For index "e3" and count 4 it creates fields
     * "e3_1" to "e3_4".
     */
    private static SingularInput[] makeInputs(String index, int count, int inputType, Validator validator, InputFilter filter) {
        SingularInput[] inputs = new SingularInput[count];
        for (int i = 0; i < count; i++)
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
