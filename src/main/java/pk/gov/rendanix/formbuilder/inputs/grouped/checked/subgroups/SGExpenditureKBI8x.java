package pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups;

import android.text.InputFilter;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * The 8 amount fields of an expenditure item, indexed index + "_1" to index + "_8".
 */
public class SGExpenditureKBI8x extends SGExpenditureKBI4x {

    public SGExpenditureKBI8x(String index, int inputType, Validator validator, InputFilter filter) {
        super(index, R.layout.subgroup_input_kbi_8x, 8, inputType, validator, filter);
    }
}
