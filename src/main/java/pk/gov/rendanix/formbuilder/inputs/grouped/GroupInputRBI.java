package pk.gov.rendanix.formbuilder.inputs.grouped;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Options in one or more columns; option i (label key options[i]) has the code i + 1. As radio
 * buttons the answer is the chosen code, stored in the field named by the index. As check boxes
 * ({@code multiple}) answer i is code i + 1 when checked, stored in the field index + code.
 */
public class GroupInputRBI extends GroupInputLinearLayout {
    private final int mColumns;
    private final String[] mOptions;
    private final boolean mMultiple;
    private CompoundButton[] mButtons;

    public GroupInputRBI(String index, ColumnCount columns, String[] options, boolean multiple, Validator validator, String... extras) {
        super(index, R.layout.input_group_tv_rbi, extras);
        this.mColumns = columns == null ? 1 : columns == ColumnCount.QUADRUPLE ? 4 : columns == ColumnCount.TRIPLE ? 3 : 2;
        this.mOptions = options;
        this.mMultiple = multiple;
        this.mValidator = validator;
        this.mAnswers = new ValueStore[multiple ? options.length : 1];
    }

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
        return this.canSkipValidate() || this.mValidator.isValid(this.firstAnswer());
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.getView() == null) {
            LinearLayout v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);
            GroupInputSingulars.setLabel(v.findViewById(R.id.tv), labelProvider, this.getIndex());
            ViewGroup container = v.findViewById(R.id.container_rbi);
            ViewGroup row = null;
            this.mButtons = new CompoundButton[this.mOptions.length];
            for (int i = 0; i < this.mOptions.length; i++) {
                if (i % this.mColumns == 0) {
                    row = (ViewGroup) inflater.inflate(R.layout.container_rg_col, container, false);
                    container.addView(row);
                }
                this.mButtons[i] = (CompoundButton) inflater.inflate(this.mMultiple ? R.layout.input_cb : R.layout.input_rb, row, false);
                this.mButtons[i].setText(Html.fromHtml(labelProvider.getLabel(this.mOptions[i])));
                row.addView(this.mButtons[i]);
            }
            this.setInputView(v);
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
            final int code = i + 1;
            this.mButtons[i].setOnClickListener(b -> {
                if (!this.IS_UNLOCKED) {
                    this.loadAnswerIntoInputView(null);
                    return;
                }
                boolean checked = ((CompoundButton) b).isChecked();
                if (this.mMultiple)
                    this.mAnswers[code - 1] = checked ? new ValueStore(code) : null;
                else
                    this.mAnswers[0] = new ValueStore(code);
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
            ValueStore answer = this.mMultiple ? this.mAnswers[i] : this.mAnswers[0];
            this.mButtons[i].setChecked(answer != null && answer.toInt() == i + 1);
        }
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        if (!this.mMultiple)
            model.set(this.getIndex(), this.mAnswers[0]);
        else
            for (int i = 0; i < this.mAnswers.length; i++)
                model.set(this.getIndex() + (i + 1), this.mAnswers[i]);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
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
        for (CompoundButton button : this.mButtons)
            button.setEnabled(this.IS_UNLOCKED);
        return true;
    }

    @Override
    public boolean requestFocus() {
        return this.mButtons != null && this.mButtons.length > 0 && this.mButtons[0].requestFocus();
    }

    @Override
    public boolean hasFocus() {
        return this.getView() != null && this.getView().hasFocus();
    }

    @Override
    public void reset() {
        this.setAnswers();
        this.loadAnswerIntoInputView(null);
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
    }
}
