/*
 * Grid of buttons; the base grid adds no labels because each button shows its own, and each
 * full-width button gets its own row.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.grid;

import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.validator.Validator;

public class GroupInputGridButton extends GroupInputGrid {

    public GroupInputGridButton(String label, ColumnCount columns, ButtonInput[] buttons, Validator validator) {
        super(label, columns, buttons, validator);
    }
}
