/*
 * Places singular inputs into rows of a fixed width, giving each input one cell with an optional
 * label above it. Subclasses decide the label through inflateLabel. A button marked full width
 * breaks the flow and takes a row to itself.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.grid;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSingulars;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Singular inputs laid out in rows of the given number of columns.
 */
public class GroupInputGrid extends GroupInputSingulars {
    private final int mColumns;

    public GroupInputGrid(String index, ColumnCount columns, SingularInput[] inputs, Validator validator, String... extras) {
        super(index, R.layout.input_group_multi_col_singular, inputs, validator, extras);
        // QUADRUPLE gives 4 and TRIPLE gives 3; any other value, null included, gives 2.
        this.mColumns = columns == ColumnCount.QUADRUPLE ? 4 : columns == ColumnCount.TRIPLE ? 3 : 2;
    }

    public SingularInput[] getSubInputs() {
        return this.mInputs;
    }

    @Override
    protected void inflateInputs(LayoutInflater inflater, LabelProvider labelProvider, LinearLayout v) {
        ViewGroup container = v.findViewById(R.id.container);
        ViewGroup row = null;
        for (SingularInput input : this.mInputs) {
            boolean ownRow = input instanceof ButtonInput && ((ButtonInput) input).isFullWidth();
            // A new row starts when none is open, the open one is full, or the input needs a row
            // of its own. With 3 columns and inputs A, B, a full-width X, then C, D, the rows are
            // [A, B], [X], [C, D].
            if (row == null || row.getChildCount() == this.mColumns || ownRow) {
                row = (ViewGroup) inflater.inflate(R.layout.input_group_multi_col_singular_row, container, false);
                container.addView(row);
            }
            ViewGroup cell = (ViewGroup) inflater.inflate(R.layout.container_ll, row, false);
            row.addView(cell);
            this.inflateLabel(inflater, labelProvider, cell, input);
            input.inflate(inflater, labelProvider, cell);
            // Closing the row puts the next input on a fresh row.
            if (ownRow)
                row = null;
        }
    }

    /**
     * Inputs that show their own label (buttons, data) get none from the grid.
     */
    protected void inflateLabel(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup cell, SingularInput input) {
    }
}
