/*
 * Manages a yes/no check followed by sub inputs that are shown only while the check holds. The
 * check value and every sub input's answers travel as one flat array, check first, and setAnswers
 * and setAnswer split that array back up by each sub input's current answer count. inflate builds
 * the selector and the sub input views once and reuses them. bindListeners then ties each selector
 * change to a view reload that shows or hides the sub inputs. getCheck/setCheck and the selector
 * methods are the points a subclass overrides to replace the check box with another control.
 */
package pk.gov.rendanix.formbuilder.inputs.grouped.checked;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputLinearLayout;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A check box (answer 0: 1 checked, 2 not) whose sub inputs are shown only while it is checked.
 * The answers are the check followed by every sub input's answers.
 */
public class GroupInputChecked extends GroupInputLinearLayout {
    /**
     * Kept in the order given, and that order fixes where each sub input's values sit in the flat
     * answer array.
     */
    protected final GroupInput[] mSubInputs;
    /**
     * Starts at code 2, so a new group is unchecked and hasAnswer is already true.
     */
    private ValueStore mCheck = new ValueStore(2);
    /**
     * Set by inflateSelector; bindSelector, loadSelector and enableSelector dereference it, so
     * inflate must have run first.
     */
    private CheckBox mCheckBox;

    public GroupInputChecked(String index, GroupInput[] subInputs, Validator validator, String... extras) {
        this(index, R.layout.input_group_checked, subInputs, validator, extras);
    }

    /**
     * A subclass layout must contain container_input_group for the sub inputs, plus whatever its
     * own inflateSelector looks up.
     */
    protected GroupInputChecked(String index, int layoutResId, GroupInput[] subInputs, Validator validator, String... extras) {
        super(index, layoutResId, extras);
        this.mSubInputs = subInputs;
        this.mValidator = validator;
    }

    public GroupInput[] getSubInputs() {
        return this.mSubInputs;
    }

    protected ValueStore getCheck() {
        return this.mCheck;
    }

    protected void setCheck(ValueStore check) {
        this.mCheck = check;
    }

    protected boolean isChecked() {
        // Only code 1 counts; code 2, any other code or a null check all leave the sub inputs
        // hidden.
        return this.getCheck() != null && this.getCheck().toInt() == 1;
    }

    public boolean isVisible() {
        return this.mVisibility == View.VISIBLE;
    }

    /**
     * Checked, and every sub input answered as its validators require.
     */
    public boolean isComplete() {
        // A hidden or locked group always passes validateAnswer, so for such a group this reduces
        // to isChecked.
        return this.isChecked() && this.validateAnswer();
    }

    @Override
    public ValueStore[] getAnswers() {
        // Flattens in order: sub inputs with 2 and 3 values give 6 entries, with the check at 0,
        // the first sub input at 1 to 2 and the second at 3 to 5.
        List<ValueStore> answers = new ArrayList<>();
        answers.add(this.getCheck());
        for (GroupInput input : this.mSubInputs)
            answers.addAll(Arrays.asList(input.getAnswers()));
        return answers.toArray(new ValueStore[0]);
    }

    @Override
    public ValueStore getAnswer(int index) {
        // Rebuilds the whole array on every call; an index past its end throws
        // ArrayIndexOutOfBoundsException.
        return this.getAnswers()[index];
    }

    @Override
    public boolean setAnswers(ValueStore... answers) {
        // A null or short array is accepted; the missing values reach the sub inputs as null or as
        // a shorter slice.
        int n = answers == null ? 0 : answers.length;
        this.setCheck(n > 0 ? answers[0] : null);
        int offset = 1;
        for (GroupInput input : this.mSubInputs) {
            // Slice sizes come from each sub input's answers before it is set. With counts 2 and 3
            // and four values, the first gets answers[1..3) and the second only answers[3..4);
            // with two values the second gets null.
            int count = input.getAnswers().length;
            input.setAnswers(offset >= n ? null : Arrays.copyOfRange(answers, offset, Math.min(n, offset + count)));
            offset += count;
        }
        return true;
    }

    @Override
    public boolean setAnswer(int index, ValueStore answer) {
        if (index == 0) {
            this.setCheck(answer);
            return true;
        }
        // Skips earlier sub inputs by their counts: with counts 2 and 3, index 4 gives i = 3,
        // passes the first (i becomes 1) and sets answer 1 of the second.
        int i = index - 1;
        for (GroupInput input : this.mSubInputs) {
            int count = input.getAnswers().length;
            if (i < count)
                return input.setAnswer(i, answer);
            i -= count;
        }
        // The index lies beyond the last sub input's values.
        return false;
    }

    @Override
    public boolean hasAnswer() {
        return this.getCheck() != null;
    }

    @Override
    public boolean validateAnswer() {
        // a locked input holds what the section filled in (such as a totals row), not an answer
        if (!this.isVisible() || !this.IS_UNLOCKED)
            return true;
        // The group validator sees only the check value. Sub inputs are validated only while the
        // group is checked, so an unchecked group with empty sub inputs passes.
        if (this.hasValidator() && !this.mValidator.isValid(this.getCheck()))
            return false;
        if (this.isChecked())
            for (GroupInput input : this.mSubInputs)
                if (!input.validateAnswer())
                    return false;
        return true;
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        if (this.getView() == null) {
            // Built once; later calls reuse this view, so its answers and listeners stay attached.
            LinearLayout v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);
            this.inflateSelector(inflater, labelProvider, v);
            ViewGroup container = v.findViewById(R.id.container_input_group);
            for (GroupInput input : this.mSubInputs)
                input.inflate(inflater, labelProvider, container);
            this.setInputView(v);
            // Must come after setInputView, because loading returns early without a view; for an
            // unchecked group it also hides the sub inputs.
            this.loadAnswerIntoInputView(null);
            // A lock made before inflation only set the flag, so it is applied to the new view
            // here.
            if (!this.IS_UNLOCKED)
                this.lock();
        } else {
            ((ViewGroup) this.getView().getParent()).removeView(this.getView());
        }
        wrapper.addView(this.getView());
    }

    protected void inflateSelector(LayoutInflater inflater, LabelProvider labelProvider, LinearLayout v) {
        this.mCheckBox = v.findViewById(R.id.cbi);
        this.mCheckBox.setText(Html.fromHtml(labelProvider.getLabel(this.getIndex())));
    }

    protected void bindSelector(ActivitySection context, Runnable onChange) {
        this.mCheckBox.setOnClickListener(b -> {
            // While locked, the click is not recorded, but onChange still runs, and its reload
            // sets the box back to the stored value.
            if (this.IS_UNLOCKED)
                this.setCheck(new ValueStore(this.mCheckBox.isChecked() ? 1 : 2));
            onChange.run();
        });
    }

    protected void loadSelector() {
        this.mCheckBox.setChecked(this.isChecked());
    }

    protected void enableSelector(boolean enabled) {
        this.mCheckBox.setEnabled(enabled);
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        this.bindSelector(context, () -> {
            // Reload before notifying, so the sub inputs are already shown or hidden when the
            // listener runs.
            this.loadAnswerIntoInputView(null);
            if (onAnswerEvent != null)
                onAnswerEvent.run();
        });
        for (GroupInput input : this.mSubInputs)
            input.bindListeners(context, onAnswerEvent);
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.getView() == null)
            return false;
        this.loadSelector();
        for (GroupInput input : this.mSubInputs) {
            if (this.isChecked())
                input.show();
            else
                input.hide();
            input.loadAnswerIntoInputView(viewModel);
        }
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        // The check is stored under the group's own index; each sub input stores its values under
        // its own indexes.
        model.set(this.getIndex(), this.getCheck());
        for (GroupInput input : this.mSubInputs)
            input.exportAnswer(model);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        this.setCheck(model.get(this.getIndex()));
        for (GroupInput input : this.mSubInputs)
            input.importAnswer(model);
        // Reports only whether the check was found; the sub inputs' results are ignored.
        return this.getCheck() != null;
    }

    @Override
    public boolean lock() {
        this.IS_UNLOCKED = false;
        for (GroupInput input : this.mSubInputs)
            input.lock();
        // The flag and the sub inputs are locked even without a view; inflate applies the lock to
        // the selector later.
        if (this.getView() == null)
            return false;
        this.enableSelector(false);
        return true;
    }

    @Override
    public boolean unlock() {
        this.IS_UNLOCKED = true;
        for (GroupInput input : this.mSubInputs)
            input.unlock();
        if (this.getView() == null)
            return false;
        this.enableSelector(true);
        return true;
    }

    @Override
    public boolean hasFocus() {
        // Only the sub inputs are asked; focus on the selector itself is not counted.
        for (GroupInput input : this.mSubInputs)
            if (input.hasFocus())
                return true;
        return false;
    }

    @Override
    public void reset() {
        // Code 2 unchecks the group, and the reload below then hides the sub inputs.
        this.setCheck(new ValueStore(2));
        for (GroupInput input : this.mSubInputs)
            input.reset();
        this.loadAnswerIntoInputView(null);
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
        for (GroupInput input : this.mSubInputs)
            input.setupImeAction(navToolkit);
    }
}
