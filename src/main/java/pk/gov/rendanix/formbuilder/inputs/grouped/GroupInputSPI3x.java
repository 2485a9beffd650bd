/*
 * Combines three SpinnerInputs under one label and keeps each one's answer in a matching slot of
 * mAnswers (0, 1, 2). The slots are filled by the listeners in bindListeners or by importAnswer.
 * exportAnswer and importAnswer map slots 0-2 to model fields named by the group index plus "a",
 * "b" or "c". loadAnswerIntoInputView pushes cached answers back into spinners that have none.
 * Validation checks the cached slots against up to three per-position validators. Locking, focus,
 * reset and loading all depend on the view having been inflated first.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Three spinners inside a linear layout
 */
public class GroupInputSPI3x extends GroupInputLinearLayout {

    /**
     * Position i of this array pairs with mAnswers[i] and with the validator at the same index;
     * the code indexes 0 to 2 directly.
     */
    private final SpinnerInput[] mSubInputs;
    /**
     * Per-position validators; the array length decides how many positions validateAnswer checks.
     */
    Validator[] mValidators;

    public GroupInputSPI3x(String index, SpinnerInput[] spInputs, Validator[] validators, String... labels) {
        super(index, R.layout.input_group_spi_3x, labels);
        this.mAnswers = new ValueStore[3];
        this.mSubInputs = spInputs;
        this.mValidators = validators;
        // The first validator is also set as the group's single validator, so the inherited
        // validator accessors reflect it.
        if (validators != null && validators.length > 0 && validators[0] != null) {
            this.setValidator(validators[0]);
        }
    }

    public GroupInputSPI3x(String index, SpinnerInput[] spInputs, String... labels) {
        // With no validators, validateAnswer returns false unless canSkipValidate allows skipping.
        this(index, spInputs, null, labels);
    }

    public SpinnerInput[] getSubInputs() {
        return this.mSubInputs;
    }

    @Override
    public boolean hasAnswer() {
        // True if any one position has a cached or live answer; for example, only the second
        // spinner selected still gives true.
        return this.mAnswers[0] != null || this.mSubInputs[0].hasAnswer() ||
                this.mAnswers[1] != null || this.mSubInputs[1].hasAnswer() ||
                this.mAnswers[2] != null || this.mSubInputs[2].hasAnswer();
    }

    public boolean hasAllAnswers() {
        // Looks only at the cached slots, not at the spinners' live answers.
        return this.mAnswers[0] != null && this.mAnswers[1] != null && this.mAnswers[2] != null;
    }

    @Override
    public boolean validateAnswer() {
        if (this.canSkipValidate()) {
            return true;
        }

        // Return is false when there is no answer or no validator is bound
        if (this.hasAnswer() && this.mValidators != null && this.mValidators.length > 0) {
            // With one validator only position 0 is checked, with two positions 0 and 1, and with
            // three or more exactly the first three. The checks run on the cached mAnswers values.
            if (this.mValidators.length == 1) {
                return this.mValidators[0].isValid(this.mAnswers[0]);
            } else if (this.mValidators.length == 2) {
                return this.mValidators[0].isValid(this.mAnswers[0]) &&
                        this.mValidators[1].isValid(this.mAnswers[1]);
            } else {
                return this.mValidators[0].isValid(this.mAnswers[0]) &&
                        this.mValidators[1].isValid(this.mAnswers[1]) &&
                        this.mValidators[2].isValid(this.mAnswers[2]);
            }
        } else {
            // Reached both when nothing is answered and when no validators are bound.
            return false;
        }
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        if (this.hasAnswer()) {
            // For index "q5" the fields are "q5a", "q5b" and "q5c"; a null slot is written as null
            // once any position has an answer.
            model.set(this.getIndex() + "a", this.mAnswers[0]);
            model.set(this.getIndex() + "b", this.mAnswers[1]);
            model.set(this.getIndex() + "c", this.mAnswers[2]);
        }
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        // All three slots are overwritten once any field is non-null, so fields that are absent
        // become null in the cache.
        boolean hasAnswer = model.get(this.getIndex() + "a") != null ||
                model.get(this.getIndex() + "b") != null ||
                model.get(this.getIndex() + "c") != null;
        if (hasAnswer) {
            this.mAnswers[0] = model.get(this.getIndex() + "a");
            this.mAnswers[1] = model.get(this.getIndex() + "b");
            this.mAnswers[2] = model.get(this.getIndex() + "c");
            return true;
        }
        return false;
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.getView() != null) {
            boolean loaded = true;
            // Uses &= rather than &&, so all three positions are attempted even after one fails.
            // The result is true only if every one loaded; an unanswered position 1 gives false,
            // yet positions 0 and 2 still load.
            loaded &= this.loadAnswerIntoInputView(0, viewModel);
            loaded &= this.loadAnswerIntoInputView(1, viewModel);
            loaded &= this.loadAnswerIntoInputView(2, viewModel);
            return loaded;
        } else {
            return false;
        }
    }

    private boolean loadAnswerIntoInputView(int i, ViewModelSection viewModel) {
        if (this.getView() != null && (this.mAnswers[i] != null || this.mSubInputs[i].hasAnswer())) {
            // Pass the stored answer to the sub input if it has none yet
            if (this.mAnswers[i] != null && !this.mSubInputs[i].hasAnswer()) {
                this.mSubInputs[i].setAnswer(this.mAnswers[i]);
            }

            return this.mSubInputs[i].loadAnswerIntoInputView(viewModel);
        }
        return false;
    }

    @Override
    public boolean lock() {
        // Returns false before inflation, using the first spinner's view as the check. The
        // IS_UNLOCKED flag stops repeated lock calls, and true is returned whether or not the
        // state changed.
        if (this.mSubInputs[0].getView() != null) {
            if (this.IS_UNLOCKED) {
                this.mSubInputs[0].lock();
                this.mSubInputs[1].lock();
                this.mSubInputs[2].lock();
                this.IS_UNLOCKED = false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean unlock() {
        // Mirrors lock: the flag ensures the three spinners are unlocked only when the group is
        // currently locked.
        if (this.mSubInputs[0].getView() != null) {
            if (!this.IS_UNLOCKED) {
                this.mSubInputs[0].unlock();
                this.mSubInputs[1].unlock();
                this.mSubInputs[2].unlock();
                this.IS_UNLOCKED = true;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean requestFocus() {
        if (this.getView() != null) {
            // Focus always goes to the first spinner.
            return this.mSubInputs[0].requestFocus();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasFocus() {
        if (this.getView() != null) {
            return this.mSubInputs[0].hasFocus() || this.mSubInputs[1].hasFocus() || this.mSubInputs[2].hasFocus();
        }
        return false;
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEventLambda) {
        // The cached answer is updated on change in value
        this.mSubInputs[0].bindListeners(context, () -> {
            // Hands spinner 0's answer to the group's setAnswer at slot 0 before running the
            // caller's callback; the other two listeners do the same for slots 1 and 2.
            this.setAnswer(0, this.mSubInputs[0].getAnswer());
            if (onAnswerEventLambda != null) {
                onAnswerEventLambda.run();
            }
        });
        this.mSubInputs[1].bindListeners(context, () -> {
            this.setAnswer(1, this.mSubInputs[1].getAnswer());
            if (onAnswerEventLambda != null) {
                onAnswerEventLambda.run();
            }
        });
        this.mSubInputs[2].bindListeners(context, () -> {
            this.setAnswer(2, this.mSubInputs[2].getAnswer());
            if (onAnswerEventLambda != null) {
                onAnswerEventLambda.run();
            }
        });
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
    }

    @Override
    public void reset() {
        // Before inflation nothing is reset, so cached answers from importAnswer survive.
        if (this.getView() != null) {
            // The spinners are reset and the cached mAnswers are cleared.
            for (SpinnerInput input : this.mSubInputs) {
                input.reset();
            }
            for (int i = 0; i < this.mAnswers.length; i++) {
                this.mAnswers[i] = null;
            }
        }
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        LinearLayout v;
        if (this.getView() == null) {
            v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);
            TextView label = v.findViewById(R.id.tv);

            // The label is hidden when the provider has nothing for this index.
            if (labelProvider.hasLabel(this.getIndex())) {
                label.setText(Html.fromHtml(labelProvider.getLabel(this.getIndex())));
            } else {
                label.setVisibility(View.GONE);
            }

            LinearLayout c_spi_1 = v.findViewById(R.id.spi_1);
            LinearLayout c_spi_2 = v.findViewById(R.id.spi_2);
            LinearLayout c_spi_3 = v.findViewById(R.id.spi_3);
            this.mSubInputs[0].inflate(inflater, labelProvider, c_spi_1);
            this.mSubInputs[1].inflate(inflater, labelProvider, c_spi_2);
            this.mSubInputs[2].inflate(inflater, labelProvider, c_spi_3);

            TextView tv_1 = v.findViewById(R.id.tv_1);
            TextView tv_2 = v.findViewById(R.id.tv_2);
            // With exactly one extra only tv_1 gets text. With more than two extras this code sets
            // neither text view, and neither is hidden.
            if (this.hasExtras()) {
                if (this.getExtras().length == 1) {
                    tv_1.setText(this.getExtras()[0].toString());
                } else if (this.getExtras().length == 2) {
                    tv_1.setText(this.getExtras()[0].toString());
                    tv_2.setText(this.getExtras()[1].toString());
                }
            } else {
                tv_1.setVisibility(View.GONE);
                tv_2.setVisibility(View.GONE);
            }
            this.setInputView(v);
        } else {
            // Reuses the inflated view and detaches it so it can be added to the new wrapper.
            v = this.getView();
            ((ViewGroup) v.getParent()).removeView(v);
        }
        wrapper.addView(v);
    }
}
