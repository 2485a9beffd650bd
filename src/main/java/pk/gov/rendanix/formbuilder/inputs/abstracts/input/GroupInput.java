/*
 * Base for inputs that hold several answers in mAnswers. Each subclass must allocate mAnswers in
 * its constructor, because setAnswers and setAnswer only write into the slots already there.
 * Extras are built once from the given strings and cannot be replaced afterwards.
 */
package pk.gov.rendanix.formbuilder.inputs.abstracts.input;

import android.view.View;

import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.Validator;

/**
 * An input of one or more answer fields, with extras: fixed values such as the item code that the
 * sections store beside the answers.
 */
public abstract class GroupInput extends Askable {
    /**
     * Left null here. Its length, chosen by the subclass, fixes how many answers setAnswers keeps.
     */
    protected ValueStore[] mAnswers;
    protected Validator mValidator;

    private final ValueStore[] mExtras;

    public GroupInput(String index, String... extras) {
        super(index);
        // A null extras array gives zero extras, so hasExtras is false and getExtra with any index
        // throws. GroupInputCheckedKBI passes null this way for its sub-input.
        this.mExtras = new ValueStore[extras == null ? 0 : extras.length];
        for (int i = 0; i < this.mExtras.length; i++)
            this.mExtras[i] = new ValueStore(extras[i]);
    }

    public ValueStore getExtra(int index) {
        return this.mExtras[index];
    }

    public ValueStore[] getExtras() {
        return this.mExtras;
    }

    public boolean hasExtras() {
        return this.mExtras.length > 0;
    }

    public Validator getValidator() {
        return this.mValidator;
    }

    public void setValidator(Validator validator) {
        this.mValidator = validator;
    }

    public boolean hasValidator() {
        return this.mValidator != null;
    }

    /**
     * Nothing to check without a validator, or while the input is hidden.
     */
    protected boolean canSkipValidate() {
        View v = this.getView();
        // A view that is not inflated yet counts as visible, so a set validator still runs before
        // inflate.
        return !this.hasValidator() || (v != null && v.getVisibility() != View.VISIBLE);
    }

    @Override
    public ValueStore[] getAnswers() {
        return this.mAnswers;
    }

    @Override
    public ValueStore getAnswer(int index) {
        return this.mAnswers[index];
    }

    @Override
    public boolean setAnswers(ValueStore... answers) {
        // Loops over the existing slots, not over the given answers: surplus answers are dropped
        // and missing ones become null. For example, two slots given one answer keep that answer
        // in slot 0 and clear slot 1.
        for (int i = 0; i < this.mAnswers.length; i++)
            this.mAnswers[i] = answers != null && i < answers.length ? answers[i] : null;
        return true;
    }

    @Override
    public boolean setAnswer(int index, ValueStore answer) {
        // There is no range check, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.mAnswers[index] = answer;
        return true;
    }
}
