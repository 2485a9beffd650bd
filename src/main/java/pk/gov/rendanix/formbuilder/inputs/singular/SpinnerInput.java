/*
 * Shows a Spinner as a single input whose answer is a ValueStore holding the selected position.
 * inflate builds the spinner only once, gives it the adapter from the options and restores the
 * stored answer; later calls move that same view into the new wrapper. bindListeners needs inflate
 * to have run first, because it sets the listener on that spinner; each selection made while the
 * spinner is enabled replaces mAnswer through answerAt. makeAdapter, answerAt and positionOf are
 * the overridable conversions between positions and answers.
 */
package pk.gov.rendanix.formbuilder.inputs.singular;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * A spinner whose answer is the selected position. Position 0 holds the hint and is no answer.
 */
public class SpinnerInput extends SingularInput {
    /**
     * Layout resource whose root must be a Spinner, since inflate casts it.
     */
    private final int mResId;
    /**
     * Option labels; when null the spinner gets no adapter, so loadAnswerIntoInputView returns
     * false and reset only clears the answer.
     */
    private final List<String> mOptions;
    private Spinner mSpinner;

    public SpinnerInput(String index, int layoutResId) {
        this(index, layoutResId, null);
    }

    public SpinnerInput(String index, int layoutResId, List<String> options) {
        super(index);
        this.mResId = layoutResId;
        this.mOptions = options;
    }

    @Override
    public Spinner getView() {
        return this.mSpinner;
    }

    protected SpinnerAdapter makeAdapter(Context context) {
        return this.mOptions == null ? null : new ArrayAdapter<>(context, R.layout.item_list_sp, this.mOptions);
    }

    /**
     * Position 0 gives null, so picking the hint clears the answer; position 3 gives
     * ValueStore(3).
     */
    protected ValueStore answerAt(int position) {
        return position > 0 ? new ValueStore(position) : null;
    }

    /**
     * Inverse of answerAt: a null answer selects the hint at position 0.
     */
    protected int positionOf(ValueStore answer) {
        return answer == null ? 0 : answer.toInt();
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.mSpinner == null) {
            // Inflated unattached (false), so it is added only once, by the addView below.
            this.mSpinner = (Spinner) inflater.inflate(this.mResId, wrapper, false);
            this.mSpinner.setAdapter(this.makeAdapter(inflater.getContext()));
            this.applyState();
            // The argument is unused; the position comes from mAnswer, which may already hold an
            // answer set before inflation.
            this.loadAnswerIntoInputView(null);
        } else {
            ((ViewGroup) this.mSpinner.getParent()).removeView(this.mSpinner);
        }
        // Both branches reach this line; a reused spinner was first removed from its old parent,
        // because a view can have only one parent.
        wrapper.addView(this.mSpinner);
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made while the spinner is disabled leaves mAnswer and the callback
                // untouched.
                if (!mSpinner.isEnabled())
                    return;
                mAnswer = answerAt(position);
                if (onAnswerEvent != null)
                    onAnswerEvent.run();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.mSpinner == null || this.mSpinner.getAdapter() == null)
            return false;
        int position = this.positionOf(this.mAnswer);
        // Rejects a stored position outside the adapter, e.g. 7 when only 5 items exist, so
        // setSelection never receives it.
        if (position < 0 || position >= this.mSpinner.getAdapter().getCount())
            return false;
        this.mSpinner.setSelection(position);
        return true;
    }

    @Override
    public void reset() {
        // Cleared first; selecting position 0 then matches it, since answerAt(0) is null.
        this.mAnswer = null;
        if (this.mSpinner != null && this.mSpinner.getAdapter() != null)
            this.mSpinner.setSelection(0);
    }
}
