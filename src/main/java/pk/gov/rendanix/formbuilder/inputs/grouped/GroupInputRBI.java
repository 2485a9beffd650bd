/*
 * Builds one labelled block of radio buttons or check boxes, arranged in rows of mColumns. Answers
 * live in mAnswers: a single slot holding the chosen code for radio buttons, or one slot per
 * option for check boxes. Every click writes mAnswers and then reloads the checked state of every
 * button from it, so the array decides what is shown. Locking applies to the whole group until
 * getOptionInputs is called; after that each Option's own flag drives its button. inflate must run
 * before bindListeners, which loops over the buttons that inflate creates.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Options in one or more columns; option i (label key options[i]) has the code i + 1, or i +
 * firstCode where one is given. As radio buttons the answer is the chosen code, stored in the
 * field named by the index. As check boxes ({@code multiple}) answer i is code i + 1 when checked,
 * stored in the field index + code.
 * A question may ask the radio buttons through {@link #getOptionInputs()}, one askable per option.
 */
public class GroupInputRBI extends GroupInputLinearLayout {
    private final int mColumns;
    private final String[] mOptions;
    private final boolean mMultiple;
    private final int mFirstCode;
    private CompoundButton[] mButtons;
    private Option[] mOptionInputs;

    public GroupInputRBI(String index, ColumnCount columns, String[] options, boolean multiple, Validator validator, String... extras) {
        this(index, columns, options, 1, multiple, validator, extras);
    }

    public GroupInputRBI(String index, ColumnCount columns, String[] options, int firstCode, boolean multiple, Validator validator, String... extras) {
        super(index, R.layout.input_group_tv_rbi, extras);
        this.mFirstCode = firstCode;
        // A null ColumnCount gives one column, QUADRUPLE gives 4, TRIPLE gives 3, and any other
        // value gives 2.
        this.mColumns = columns == null ? 1 : columns == ColumnCount.QUADRUPLE ? 4 : columns == ColumnCount.TRIPLE ? 3 : 2;
        this.mOptions = options;
        this.mMultiple = multiple;
        this.mValidator = validator;
        // Sized once here from the options, so setAnswers and importAnswer later fill these slots.
        // Check boxes get one slot per option.
        this.mAnswers = new ValueStore[multiple ? options.length : 1];
    }

    /**
     * For check boxes this is the answer of the lowest-position checked option, and it is the only
     * answer validateAnswer passes to the validator.
     */
    private ValueStore firstAnswer() {
        for (ValueStore answer : this.mAnswers)
            if (answer != null)
                return answer;
        return null;
    }

    @Override
    public boolean hasAnswer() {
        return this.firstAnswer() != null;
    }

    @Override
    public boolean validateAnswer() {
        // canSkipValidate is evaluated first, so mValidator is only dereferenced when it is set.
        return this.canSkipValidate() || this.mValidator.isValid(this.firstAnswer());
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        // A second inflate reuses the existing buttons and moves the view into the new wrapper,
        // keeping the answers and the lock state.
        if (this.getView() == null) {
            LinearLayout v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);
            GroupInputSingulars.setLabel(v.findViewById(R.id.tv), labelProvider, this.getIndex());
            ViewGroup container = v.findViewById(R.id.container_rbi);
            ViewGroup row = null;
            this.mButtons = new CompoundButton[this.mOptions.length];
            for (int i = 0; i < this.mOptions.length; i++) {
                // A new row starts every mColumns options. With 5 options and 2 columns, the rows
                // hold options 0-1, 2-3 and 4.
                if (i % this.mColumns == 0) {
                    row = (ViewGroup) inflater.inflate(R.layout.container_rg_col, container, false);
                    container.addView(row);
                }
                // For radio buttons, only one appears checked because loadAnswerIntoInputView
                // checks only the button whose code matches mAnswers[0].
                this.mButtons[i] = (CompoundButton) inflater.inflate(this.mMultiple ? R.layout.input_cb : R.layout.input_rb, row, false);
                this.mButtons[i].setText(Html.fromHtml(labelProvider.getLabel(this.mOptions[i])));
                row.addView(this.mButtons[i]);
            }
            this.setInputView(v);
            // Shows answers set or imported before the view existed, then applies any earlier
            // lock.
            this.loadAnswerIntoInputView(null);
            this.enableButtons();
        } else {
            ((ViewGroup) this.getView().getParent()).removeView(this.getView());
        }
        wrapper.addView(this.getView());
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        for (int i = 0; i < this.mButtons.length; i++) {
            // Captured for each button. With firstCode 1, the button at position 2 carries code 3.
            final int code = i + this.mFirstCode;
            this.mButtons[i].setOnClickListener(b -> {
                // If a click reaches a disabled button, reloading from mAnswers undoes the toggle
                // the click made, and no answer event fires.
                if (!b.isEnabled()) {
                    this.loadAnswerIntoInputView(null);
                    return;
                }
                boolean checked = ((CompoundButton) b).isChecked();
                // Subtracting mFirstCode turns the code back into position i, so check box i owns
                // slot i, and unchecking it clears that slot.
                if (this.mMultiple)
                    this.mAnswers[code - this.mFirstCode] = checked ? new ValueStore(code) : null;
                else
                    this.mAnswers[0] = new ValueStore(code);
                // Reloading unchecks the previously chosen radio button and keeps every button in
                // step with mAnswers.
                this.loadAnswerIntoInputView(null);
                if (onAnswerEvent != null)
                    onAnswerEvent.run();
            });
        }
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.mButtons == null)
            return false;
        for (int i = 0; i < this.mButtons.length; i++) {
            // For radio buttons every button compares against the single slot. For check boxes,
            // button i compares against its own slot, and its code must still equal i +
            // mFirstCode.
            ValueStore answer = this.mMultiple ? this.mAnswers[i] : this.mAnswers[0];
            this.mButtons[i].setChecked(answer != null && answer.toInt() == i + this.mFirstCode);
        }
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        // Check box slot i goes to the field index + (i + 1) whatever mFirstCode is. For an index
        // of "q7", these are q71, q72 and so on.
        if (!this.mMultiple)
            model.set(this.getIndex(), this.mAnswers[0]);
        else
            for (int i = 0; i < this.mAnswers.length; i++)
                model.set(this.getIndex() + (i + 1), this.mAnswers[i]);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        // For radio buttons a null field clears the answer. The result below is whether any slot
        // holds a value after the read.
        if (!this.mMultiple)
            this.mAnswers[0] = model.get(this.getIndex());
        else
            for (int i = 0; i < this.mAnswers.length; i++)
                this.mAnswers[i] = model.get(this.getIndex() + (i + 1));
        return this.hasAnswer();
    }

    @Override
    public boolean lock() {
        this.IS_UNLOCKED = false;
        return this.enableButtons();
    }

    @Override
    public boolean unlock() {
        this.IS_UNLOCKED = true;
        return this.enableButtons();
    }

    private boolean enableButtons() {
        if (this.mButtons == null)
            return false;
        for (int i = 0; i < this.mButtons.length; i++)
            this.mButtons[i].setEnabled(this.mOptionInputs == null ? this.IS_UNLOCKED : this.mOptionInputs[i].isUnlocked());
        return true;
    }

    /**
     * The options as askables of their own, in order: option i is named by its label key
     * (index + "_" + code), answers the group's answer (the code picked) and locks only its button.
     * The first one shows the group.
     */
    public GroupInput[] getOptionInputs() {
        // Each call builds new Options, which replace the ones enableButtons reads.
        this.mOptionInputs = new Option[this.mOptions.length];
        for (int i = 0; i < this.mOptionInputs.length; i++)
            this.mOptionInputs[i] = new Option(i);
        return this.mOptionInputs;
    }

    private class Option extends GroupInput {
        private final int mPosition;

        Option(int position) {
            // The label key uses position + 1, whatever mFirstCode is.
            super(GroupInputRBI.this.getIndex() + "_" + (position + 1));
            this.mPosition = position;
            // Shares the group's array object, so answers written by a click show up in every
            // Option, and an Option's setAnswers writes straight into the group.
            this.mAnswers = GroupInputRBI.this.mAnswers;
            this.mValidator = GroupInputRBI.this.mValidator;
        }

        @Override
        public View getView() {
            return mButtons == null ? null : mButtons[this.mPosition];
        }

        @Override
        public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
            // Only the first option inflates and binds the whole group; the other options add
            // nothing to their wrappers.
            if (this.mPosition == 0)
                GroupInputRBI.this.inflate(inflater, labelProvider, wrapper);
        }

        @Override
        public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
            if (this.mPosition == 0)
                GroupInputRBI.this.bindListeners(context, onAnswerEvent);
        }

        @Override
        public void setupImeAction(NavigationToolkit navToolkit) {
        }

        @Override
        public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
            return GroupInputRBI.this.loadAnswerIntoInputView(viewModel);
        }

        /**
         * True when this option is the one picked.
         */
        @Override
        public boolean hasAnswer() {
            // Compares the single slot with this option's code. With firstCode 1, the option at
            // position 2 is the picked one when slot 0 holds 3.
            return this.mAnswers[0] != null && this.mAnswers[0].toInt() == this.mPosition + GroupInputRBI.this.mFirstCode;
        }

        @Override
        public boolean validateAnswer() {
            return GroupInputRBI.this.validateAnswer();
        }

        @Override
        public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
            GroupInputRBI.this.exportAnswer(model);
        }

        @Override
        public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
            return GroupInputRBI.this.importAnswer(model);
        }

        @Override
        public boolean lock() {
            // Sets only this option's flag; enableButtons then applies every option's flag to its
            // own button.
            this.IS_UNLOCKED = false;
            return enableButtons();
        }

        @Override
        public boolean unlock() {
            this.IS_UNLOCKED = true;
            return enableButtons();
        }

        @Override
        public void reset() {
            // Resetting any option clears the answers of the whole group.
            GroupInputRBI.this.reset();
        }
    }

    @Override
    public boolean requestFocus() {
        // Focus goes to the first button even when it is disabled.
        return this.mButtons != null && this.mButtons.length > 0 && this.mButtons[0].requestFocus();
    }

    @Override
    public void reset() {
        // Calling setAnswers with no arguments nulls every slot, since it loops over the existing
        // slots.
        this.setAnswers();
        this.loadAnswerIntoInputView(null);
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
    }
}
