/*
 * Wraps a fixed list of singular inputs behind one group askable and inflates each input into a
 * numbered container of the group layout. Answers are read from and written to the inputs
 * themselves, and mAnswers is refreshed only by getAnswers. Locking, reset, listeners, IME setup,
 * export and import are passed on input by input, while the group's visibility decides whether
 * validation runs at all.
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
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.SingularInput;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * A group of singular inputs, answer i being the answer of input i. Each input keeps its own
 * validator; inputs built without one take the group's. An input locked on its own stays locked
 * while the group is unlocked.
 */
public abstract class GroupInputSingulars extends GroupInputLinearLayout {
    /**
     * Position i pairs CONTAINER_IDS[i] with LABEL_IDS[i], so at most eight inputs can be
     * inflated; a ninth would index past the end and throw.
     */
    private static final int[] CONTAINER_IDS = {R.id.kbi_1, R.id.kbi_2, R.id.kbi_3, R.id.kbi_4, R.id.kbi_5, R.id.kbi_6, R.id.kbi_7, R.id.kbi_8};
    private static final int[] LABEL_IDS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8};

    protected final SingularInput[] mInputs;

    public GroupInputSingulars(String index, int layoutResId, SingularInput[] inputs, Validator validator, String... extras) {
        super(index, layoutResId, extras);
        this.mInputs = inputs;
        // Sized to the inputs but filled only when getAnswers is called.
        this.mAnswers = new ValueStore[inputs.length];
        this.mValidator = validator;
        // An input that brings its own validator keeps it. With a null group validator, inputs
        // built without one stay unvalidated.
        for (SingularInput input : inputs)
            if (input.getValidator() == null)
                input.setValidator(validator);
    }

    @Override
    public ValueStore[] getAnswers() {
        // Copies each input's answer into the shared array and returns that array, so a later
        // getAnswers call overwrites what an earlier caller holds.
        for (int i = 0; i < this.mInputs.length; i++)
            this.mAnswers[i] = this.mInputs[i].getAnswer();
        return this.mAnswers;
    }

    @Override
    public ValueStore getAnswer(int index) {
        return this.mInputs[index].getAnswer();
    }

    @Override
    public boolean setAnswers(ValueStore... answers) {
        // Surplus answers are dropped and missing ones clear their input. For example, {a} given
        // to three inputs sets input 0 and nulls inputs 1 and 2.
        for (int i = 0; i < this.mInputs.length; i++)
            this.mInputs[i].setAnswer(answers != null && i < answers.length ? answers[i] : null);
        return true;
    }

    @Override
    public boolean setAnswer(int index, ValueStore answer) {
        return this.mInputs[index].setAnswer(answer);
    }

    @Override
    public boolean hasAnswer() {
        for (SingularInput input : this.mInputs)
            if (input.hasAnswer())
                return true;
        return false;
    }

    @Override
    public boolean validateAnswer() {
        // A hidden group passes whatever its inputs hold, while a group not yet inflated still
        // validates.
        if (this.getView() != null && this.getView().getVisibility() != View.VISIBLE)
            return true;
        // Stops at the first input that fails.
        for (SingularInput input : this.mInputs)
            if (!input.validateAnswer())
                return false;
        return true;
    }

    @Override
    public boolean lock() {
        this.IS_UNLOCKED = false;
        return this.applyLock();
    }

    @Override
    public boolean unlock() {
        this.IS_UNLOCKED = true;
        return this.applyLock();
    }

    private boolean applyLock() {
        if (this.getView() == null)
            return false;
        for (SingularInput input : this.mInputs)
            input.getView().setEnabled(this.IS_UNLOCKED && input.isUnlocked());
        return true;
    }

    @Override
    public boolean requestFocus() {
        // Focuses the first unlocked input only; if its requestFocus fails, the later inputs are
        // not tried.
        for (SingularInput input : this.mInputs)
            if (input.isUnlocked())
                return input.requestFocus();
        return false;
    }

    @Override
    public boolean hasFocus() {
        for (SingularInput input : this.mInputs)
            if (input.hasFocus())
                return true;
        return false;
    }

    @Override
    public void reset() {
        for (SingularInput input : this.mInputs)
            input.reset();
    }

    @Override
    public void bindListeners(ActivitySection context, Runnable onAnswerEvent) {
        for (SingularInput input : this.mInputs)
            input.bindListeners(context, onAnswerEvent);
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
        for (SingularInput input : this.mInputs)
            input.setupImeAction(navToolkit);
    }

    @Override
    public boolean loadAnswerIntoInputView(ViewModelSection viewModel) {
        if (this.getView() == null)
            return false;
        // The group's view serves as the readiness check, and each input's own result is ignored.
        for (SingularInput input : this.mInputs)
            input.loadAnswerIntoInputView(viewModel);
        return true;
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        for (SingularInput input : this.mInputs)
            input.exportAnswer(model);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        boolean imported = false;
        for (SingularInput input : this.mInputs)
            imported |= input.importAnswer(model);
        return imported;
    }

    @Override
    public void inflate(LayoutInflater inflater, LabelProvider labelProvider, ViewGroup wrapper) {
        // Re-inflating keeps the existing inputs and moves the view into the new wrapper.
        if (this.getView() == null) {
            LinearLayout v = (LinearLayout) inflater.inflate(this.getResId(), wrapper, false);
            setLabel(v.findViewById(R.id.tv), labelProvider, this.getIndex());
            this.inflateInputs(inflater, labelProvider, v);
            this.setInputView(v);
            // Runs after setInputView because applyLock returns early while getView is null.
            this.applyLock();
        } else {
            ((ViewGroup) this.getView().getParent()).removeView(this.getView());
        }
        wrapper.addView(this.getView());
    }

    /**
     * Input i goes into the container kbi_(i+1), its label into tv_(i+1).
     */
    protected void inflateInputs(LayoutInflater inflater, LabelProvider labelProvider, LinearLayout v) {
        for (int i = 0; i < this.mInputs.length; i++) {
            // The container is passed as the wrapper, so each input adds its own view into it.
            this.mInputs[i].inflate(inflater, labelProvider, v.findViewById(CONTAINER_IDS[i]));
            setLabel(v.findViewById(LABEL_IDS[i]), labelProvider, this.mInputs[i].getIndex());
        }
    }

    /**
     * A label the provider does not hold is hidden.
     */
    protected static void setLabel(TextView label, LabelProvider labelProvider, String key) {
        if (label == null)
            return;
        // Labels are read as HTML.
        if (labelProvider.hasLabel(key))
            label.setText(Html.fromHtml(labelProvider.getLabel(key)));
        else
            label.setVisibility(View.GONE);
    }
}
