/*
 * Grid of keyboard fields that places a text label above each one, looked up under that field's
 * own index.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.grid;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A grid of keyboard inputs, each under its own label.
 */
public class GroupInputGridKBI extends GroupInputGrid {

    public GroupInputGridKBI(String index, ColumnCount columns, KeyboardInput[] inputs, Validator validator, String... extras) {
        super(index, columns, inputs, validator, extras);
    }

    public KeyboardInput getInputByIndex(int index) {
        // Takes a position in the array, not an index string; a position out of range throws.
        return (KeyboardInput) this.mInputs[index];
    }

    @Override
    protected void inflateLabel(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup cell, SingularInput input) {
        TextView label = (TextView) inflater.inflate(R.layout.label_input_tv, cell, false);
        // The label is added to the cell before the grid inflates the field, so it sits above the
        // field.
        cell.addView(label);
        setLabel(label, labelProvider, input.getIndex());
    }
}
