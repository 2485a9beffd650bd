/*
 * Wraps one SpinnerInput in a labelled linear layout and hands nearly every answer, lock, focus,
 * reset, export and import call straight to that inner spinner. The group's own mAnswers array is
 * only refreshed from the spinner when the listener set up in bindListeners fires, before the
 * caller's callback runs. inflate builds the group view on the first call and reuses it after
 * that. On later calls it moves the existing view from its old parent into the new wrapper.
 * Validation checks the spinner's answer against the group's validator, if one is set.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.singular.SpinnerInput;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Spinner inside a spinner root linear layout
 */
public class GroupInputSPI extends GroupInputLinearLayout {

    /**
     * The inner spinner that owns the actual answer; the group only supplies the outer layout and
     * label.
     */
    protected SpinnerInput mSpinnerInput;

    public GroupInputSPI(String index) {
        super(index, R.layout.input_group_spi);
        this.mSpinnerInput = new SpinnerInput(index, R.layout.input_sp_sm);
        // One slot to match the single spinner, but getAnswers reads from the spinner, so this
        // array only mirrors it after an answer event.
        this.mAnswers = new ValueStore[1];
    }

    public GroupInputSPI(String index, int spInputLayoutId) {
        super(index, R.layout.input_group_spi);
        this.mSpinnerInput = new SpinnerInput(index, spInputLayoutId);
        this.mAnswers = new ValueStore[1];
    }

    public GroupInputSPI(String index, List<String> options, String... extras) {
        super(index, R.layout.input_group_spi, extras);
        this.mSpinnerInput = new SpinnerInput(index, R.layout.input_sp_sm, options);
        this.mAnswers = new ValueStore[1];
    }

    public GroupInputSPI(String index, List<String> options, int spLayout) {
        super(index, R.layout.input_group_spi);
        this.mSpinnerInput = new SpinnerInput(index, spLayout, options);
        this.mAnswers = new ValueStore[1];
    }

    public GroupInputSPI(String index, List<String> options, Validator validator) {
        // Passing an empty String array selects the varargs constructor, so the group is built
        // with no extras before the validator is attached.
        this(index, options, new String[0]);
        this.mValidator = validator;
    }

    public GroupInputSPI(String index, List<String> options, Validator validator, int spLayout) {
        this(index, options, spLayout);
        this.mValidator = validator;
    }

    public SpinnerInput getInnerInput() {
        return this.mSpinnerInput;
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (hasAnswer()) {
            // Returns false without touching the view when the spinner holds no answer.
            return this.mSpinnerInput.loadAnswerIntoInputView(viewModel);
        }
        return false;
    }

    @Override
    public boolean hasAnswer() {
        return this.mSpinnerInput.hasAnswer();
    }

    @Override
    public ValueStore[] getAnswers() {
        return this.mSpinnerInput.getAnswers();
    }

    @Override
    public ValueStore getAnswer(int index) {
        return this.mSpinnerInput.getAnswer(index);
    }

    @Override
    public boolean setAnswers(ValueStore... vs) {
        return this.mSpinnerInput.setAnswers(vs);
    }

    @Override
    public boolean setAnswer(int index, ValueStore vs) {
        return this.mSpinnerInput.setAnswer(index, vs);
    }

    @Override
    public boolean lock() {
        return this.mSpinnerInput.lock();
    }

    @Override
    public boolean unlock() {
        return this.mSpinnerInput.unlock();
    }

    @Override
    public void reset() {
        this.mSpinnerInput.reset();
    }

    @Override
    public boolean requestFocus() {
        // Guards against a missing inner spinner by returning false instead of delegating.
        return this.mSpinnerInput != null && this.mSpinnerInput.requestFocus();
    }

    @Override
    public boolean hasFocus() {
        return this.mSpinnerInput.hasFocus();
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        this.mSpinnerInput.bindListeners(context, () -> {
            // Copies the spinner's answers into the group before notifying, so code that reads
            // mAnswers directly sees the new selection inside the callback.
            this.mAnswers = this.mSpinnerInput.getAnswers();
            if (onAnswerEvent != null) {
                onAnswerEvent.run();
            }
        });
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
        // Disabled
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        LinearLayout v;
        // The first call inflates the layout and nests the spinner. Later calls detach the
        // existing view first, because Android's addView rejects a view that already has a parent.
        if (this.getView() == null) {
            v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);

            // Setting label
            Spanned html = Html.fromHtml(labelProvider.getLabel(this.getIndex()));
            ((TextView) v.findViewById(R.id.tv)).setText(html);

            // Inflating spinner
            LinearLayout spContainer = (LinearLayout) v.findViewById(R.id.container_spinner_input);
            // The spinner inflates into the container inside the group layout, not into the outer
            // wrapper.
            this.mSpinnerInput.inflate(inflater, labelProvider, spContainer);
            this.setInputView(v);
        } else {
            v = this.getView();
            ((ViewGroup) v.getParent()).removeView(v);
        }

        wrapper.addView(v);
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        this.mSpinnerInput.exportAnswer(model);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        return this.mSpinnerInput.importAnswer(model);
    }

    @Override
    public boolean validateAnswer() {
        // Without a validator the answer counts as valid
        if (this.hasValidator()) {
            // Checks the spinner's current answer; the group's mirrored mAnswers is not consulted.
            return this.getValidator().isValid(this.mSpinnerInput.getAnswer());
        }
        return true;
    }
}
