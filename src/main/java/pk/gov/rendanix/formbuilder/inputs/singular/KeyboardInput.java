/*
 * Wraps a single EditText whose text is the answer, with empty text meaning null. The field is
 * built once at inflate, along with its input type, filter and any length limit. bindListeners
 * then copies each edit into the answer and runs the answer event, while loadAnswerIntoInputView
 * copies the answer back into the field. Error display stays off until
 * showValidationErrorOnInvalidInput turns it on, after which every edit refreshes it.
 */
package pk.gov.rendanix.formbuilder.inputs.singular;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.ExceptionalInputLength;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * An EditText. Empty text is no answer. A validator that gives its own maximum length
 * ({@link ExceptionalInputLength}) limits the text to it.
 */
public class KeyboardInput extends SingularInput {
    private final int mInputType;
    private final InputFilter mFilter;
    private EditText mEditText;
    /**
     * Once set, it stays set; reset does not clear it.
     */
    private boolean mShowError = false;

    public KeyboardInput(String label, int inputType, Validator validator) {
        this(label, inputType, validator, null);
    }

    public KeyboardInput(String label, int inputType, Validator validator, InputFilter filter) {
        super(label);
        this.mInputType = inputType;
        this.mValidator = validator;
        this.mFilter = filter;
    }

    @Override
    public EditText getView() {
        return this.mEditText;
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.mEditText == null) {
            this.mEditText = (EditText) inflater.inflate(R.layout.input_et, wrapper, false);
            this.mEditText.setInputType(this.mInputType);
            if (this.mFilter != null)
                this.mEditText.setFilters(new InputFilter[]{this.mFilter});
            // Sets the complete filter list, replacing what the line above set, so the custom
            // filter and any length limit are applied together.
            this.applyMaxLength();
            this.applyState();
            this.loadAnswerIntoInputView(null);
        } else {
            ((ViewGroup) this.mEditText.getParent()).removeView(this.mEditText);
        }
        wrapper.addView(this.mEditText);
    }

    private void applyMaxLength() {
        if (this.mEditText == null)
            return;
        // setFilters replaces the whole list, so the custom filter must be put back every time;
        // without a length validator, only the custom filter remains.
        if (!(this.mValidator instanceof ExceptionalInputLength)) {
            this.mEditText.setFilters(this.mFilter == null ? new InputFilter[0] : new InputFilter[]{this.mFilter});
            return;
        }
        // For example, a custom filter and a maximum of 11 give [filter, LengthFilter(11)], so the
        // custom filter runs first.
        InputFilter length = new InputFilter.LengthFilter(((ExceptionalInputLength) this.mValidator).getMaxLength());
        this.mEditText.setFilters(this.mFilter == null ? new InputFilter[]{length} : new InputFilter[]{this.mFilter, length});
    }

    @Override
    public void setValidator(Validator validator) {
        super.setValidator(validator);
        // Lets a changed validator add or remove the length limit on a view that already exists;
        // before inflate this does nothing, and inflate applies the limit later.
        this.applyMaxLength();
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        this.mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while the field is disabled are not recorded and trigger no answer
                // event.
                if (!mEditText.isEnabled())
                    return;
                // Empty text clears the answer instead of storing an empty value.
                mAnswer = s.length() == 0 ? null : new ValueStore(s.toString());
                if (mShowError)
                    showValidationErrorOnInvalidInput();
                if (onAnswerEvent != null)
                    onAnswerEvent.run();
            }
        });
    }

    /**
     * Shows the validator's error on the field now and after every edit, until the answer passes.
     */
    public void showValidationErrorOnInvalidInput() {
        this.mShowError = true;
        if (this.mEditText != null)
            this.mEditText.setError(this.validateAnswer() ? null : this.mValidator.getErrorStatement());
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
        this.mEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Done key moves to the next question; returning false for other actions
            // leaves them to the default handling.
            if (actionId != EditorInfo.IME_ACTION_DONE)
                return false;
            navToolkit.askNextQuestion();
            return true;
        });
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.mEditText == null)
            return false;
        String text = this.mAnswer == null ? "" : this.mAnswer.toString();
        // Setting unchanged text would fire the watcher again, rerunning the answer event, and
        // would move the cursor.
        if (!text.equals(this.mEditText.getText().toString()))
            this.mEditText.setText(text);
        return true;
    }

    @Override
    public void reset() {
        this.mAnswer = null;
        // Clearing the text fires the watcher, which on an enabled field sets the answer to null
        // again and runs the answer event.
        if (this.mEditText != null)
            this.mEditText.setText("");
    }
}
