/*
 * Replaces the checked group's check box with a radio group whose answer 0 is the check value, so
 * everything the base class does with the check reads or writes the radio instead. Whether the sub
 * inputs show is decided by the condition when one is given, and otherwise by option code 1.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.checked;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputRBI;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * Radio options in place of the check box (answer 0 is the chosen code); the sub inputs are shown
 * while the condition holds, by default while option 1 is chosen.
 */
public class GroupInputRadioChecked extends GroupInputChecked {
    /**
     * Holds the check; the inherited mCheck field goes unused here because getCheck and setCheck
     * are redirected to this radio.
     */
    private final GroupInputRBI mRadio;
    private final CheckCondition mCondition;

    public GroupInputRadioChecked(String index, ColumnCount columns, String[] options, CheckCondition condition, GroupInput[] subInputs, Validator validator, String... extras) {
        super(index, R.layout.input_group_radio_checked, subInputs, validator, extras);
        this.mRadio = new GroupInputRBI(index, columns, options, false, null);
        this.mCondition = condition;
    }

    @Override
    protected ValueStore getCheck() {
        return this.mRadio.getAnswer(0);
    }

    @Override
    protected void setCheck(ValueStore check) {
        this.mRadio.setAnswer(0, check);
    }

    @Override
    protected boolean isChecked() {
        // The condition receives the full flat array, with the chosen code at 0 followed by every
        // sub input's answers, so it can also depend on sub answers.
        return this.mCondition == null ? super.isChecked() : this.mCondition.isChecked(this.getAnswers());
    }

    @Override
    protected void inflateSelector(LayoutInflater inflater, LabelProvider labelProvider, LinearLayout v) {
        this.mRadio.inflate(inflater, labelProvider, v.findViewById(R.id.container_rbi));
    }

    @Override
    protected void bindSelector(ActivitySection context, Runnable onChange) {
        // The radio gets onChange as its answer event, so the group reloads and shows or hides its
        // sub inputs after each choice.
        this.mRadio.bindListeners(context, onChange);
    }

    @Override
    protected void loadSelector() {
        this.mRadio.loadAnswerIntoInputView(null);
    }

    @Override
    protected void enableSelector(boolean enabled) {
        if (enabled)
            this.mRadio.unlock();
        else
            this.mRadio.lock();
    }

    @Override
    public void reset() {
        // super.reset writes code 2 into the radio through setCheck and reloads the view; the
        // radio's own reset then runs last.
        super.reset();
        this.mRadio.reset();
    }

    public interface CheckCondition {
        boolean isChecked(ValueStore[] answers);
    }
}
