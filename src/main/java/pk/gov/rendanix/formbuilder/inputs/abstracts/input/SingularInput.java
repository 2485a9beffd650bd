/*
 * Holds a single answer and maps the multi-answer Askable API onto it: every index reads or writes
 * the same value, and setAnswers keeps only the first value. Export and import go through the
 * model field named by the index. The lock state is kept in IS_UNLOCKED even while no view exists,
 * and subclasses call applyState after inflating to carry that state and any earlier hide onto the
 * view.
 */
package pk.gov.rendanix.formbuilder.inputs.abstracts.input;

import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * An input with one answer, stored in the model field named by its index.
 */
public abstract class SingularInput extends Askable {
    protected ValueStore mAnswer;
    protected Validator mValidator;

    public SingularInput(String index) {
        super(index);
    }

    public ValueStore getAnswer() {
        return this.mAnswer;
    }

    public boolean setAnswer(ValueStore answer) {
        this.mAnswer = answer;
        return true;
    }

    @Override
    public ValueStore[] getAnswers() {
        // Builds a new one-element array on each call, so writing into the returned array does not
        // change the answer.
        return new ValueStore[]{this.mAnswer};
    }

    @Override
    public ValueStore getAnswer(int index) {
        // The index is ignored; every position reads the same single answer.
        return this.mAnswer;
    }

    @Override
    public boolean setAnswers(ValueStore... answers) {
        return this.setAnswer(answers == null || answers.length == 0 ? null : answers[0]);
    }

    @Override
    public boolean setAnswer(int index, ValueStore answer) {
        return this.setAnswer(answer);
    }

    @Override
    public boolean hasAnswer() {
        return this.mAnswer != null;
    }

    public Validator getValidator() {
        return this.mValidator;
    }

    public void setValidator(Validator validator) {
        this.mValidator = validator;
    }

    @Override
    public boolean validateAnswer() {
        return this.mValidator == null || this.mValidator.isValid(this.mAnswer);
    }

    @Override
    public void exportAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        model.set(this.getIndex(), this.mAnswer);
    }

    @Override
    public boolean importAnswer(SectionModel model) throws NoSuchFieldException, IllegalAccessException {
        ValueStore answer = model.get(this.getIndex());
        // A null field leaves the current answer unchanged and reports that nothing was imported.
        if (answer == null)
            return false;
        this.mAnswer = answer;
        return true;
    }

    @Override
    public boolean lock() {
        return this.setEnabled(false);
    }

    @Override
    public boolean unlock() {
        return this.setEnabled(true);
    }

    /**
     * Applies a lock or a hide that came before the view was inflated.
     */
    protected void applyState() {
        // Needs an inflated view. Called before inflate, getView returns null and this line throws
        // a NullPointerException.
        this.getView().setEnabled(this.IS_UNLOCKED);
        this.getView().setVisibility(this.mVisibility);
    }

    private boolean setEnabled(boolean enabled) {
        // The flag is set before the view check, so a lock made before inflate is kept for
        // applyState. A false result only means that no view was changed yet.
        this.IS_UNLOCKED = enabled;
        if (this.getView() == null)
            return false;
        this.getView().setEnabled(enabled);
        return true;
    }

    @Override
    public void setupImeAction(NavigationToolkit navToolkit) {
    }
}
