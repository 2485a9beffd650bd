/*
 * Shows a label with a line of values built from the ValueStore array it holds. The values serve
 * as its answers for reading and replacing. It always validates and neither exports nor imports,
 * so the values never reach the section model. The view is built once and refreshed only through
 * loadAnswerIntoInputView.
 */
package pk.gov.rendanix.formbuilder.inputs.singular;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Read-only display of a label and its values.
 */
public class DataInput extends SingularInput {
    private ValueStore[] mValues;
    /**
     * Read only at the first inflate, so highlight must be called before it.
     */
    private int mResId = R.layout.input_data;
    private View mView;

    public DataInput(String label, ValueStore... values) {
        super(label);
        this.mValues = values;
    }

    public DataInput highlight() {
        this.mResId = R.layout.input_data_accent;
        return this;
    }

    @Override
    public View getView() {
        return this.mView;
    }

    @Override
    public ValueStore getAnswer() {
        return this.getAnswer(0);
    }

    @Override
    public ValueStore[] getAnswers() {
        return this.mValues;
    }

    @Override
    public ValueStore getAnswer(int index) {
        // Returns null for a null array or for an index at or past the end.
        return this.mValues != null && index < this.mValues.length ? this.mValues[index] : null;
    }

    @Override
    public boolean setAnswer(ValueStore answer) {
        return this.setAnswers(answer);
    }

    @Override
    public boolean setAnswers(ValueStore... answers) {
        // Replaces the array but not the view text; call loadAnswerIntoInputView to show the new
        // values.
        this.mValues = answers;
        return true;
    }

    @Override
    public boolean hasAnswer() {
        // True for any non-empty array, even one holding only null values.
        return this.mValues != null && this.mValues.length > 0;
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.mView == null) {
            this.mView = inflater.inflate(this.mResId, wrapper, false);
            ((TextView) this.mView.findViewById(R.id.tv)).setText(Html.fromHtml(labelProvider.getLabel(this.getIndex())));
            this.applyState();
            this.loadAnswerIntoInputView(null);
        } else {
            ((ViewGroup) this.mView.getParent()).removeView(this.mView);
        }
        wrapper.addView(this.mView);
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.mView == null)
            return false;
        StringBuilder text = new StringBuilder();
        if (this.mValues != null)
            for (ValueStore v : this.mValues)
                if (v != null && !v.isEmpty())
                    text.append(text.length() > 0 ? " " : "").append(v.toString());
        TextView display = this.mView.findViewById(R.id.tv_display);
        display.setText(text);
        // With nothing to show, the display is removed from the layout rather than left blank.
        display.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        return true;
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
    }

    @Override
    public boolean validateAnswer() {
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) {
    }

    @Override
    public boolean importAnswer(SectionModel model) {
        return false;
    }

    @Override
    public void reset() {
    }
}
