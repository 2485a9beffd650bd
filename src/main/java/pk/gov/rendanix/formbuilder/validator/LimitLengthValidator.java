/*
 * Caps the answer's length: the one maxLength both limits the input through getMaxLength and
 * checks the stored text in predicate.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts an answer of at most maxLength characters, and lets the input take that many.
 */
public class LimitLengthValidator extends Validator implements ExceptionalInputLength {
    private final int maxLength;

    public LimitLengthValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public int getMaxLength() {
        return this.maxLength;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        // Counts String.length() of the stored text, so with maxLength 5 "abcde" passes and
        // "abcdef" fails; an empty answer never gets here and gets NOT_PROVIDED instead.
        return valueStore.toString().length() <= this.maxLength;
    }

    @Override
    public String getErrorStatement() {
        return errorStatement(String.format("Given answer is longer than %d characters", this.maxLength), NOT_PROVIDED);
    }

    @Override
    public String getRuleStatement() {
        return String.format("The answer must have at most %d characters", this.maxLength);
    }
}
