/*
 * Grid of read-only data displays, passed without a validator; each display shows its own label.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.grid;

import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;

public class GroupInputGridData extends GroupInputGrid {

    public GroupInputGridData(String label, ColumnCount columns, DataInput... inputs) {
        super(label, columns, inputs, null);
    }
}
