/*
 * Checks how many characters the answer has, with minLength and maxLength both inclusive; the text
 * is never parsed as a number, so any characters are allowed.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts an annexure code (e.g. an occupation code) of minLength to maxLength characters.
 */
public class AnnexValidator extends Validator {
    private final int minLength;
    private final int maxLength;

    public AnnexValidator(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        // The base isValid calls this only with a non-empty answer, so "Code is not provided"
        // comes only from an empty code; e.g. with 4 to 6, "123" fails with the range message.
        String code = valueStore.toString();
        return code.length() >= this.minLength && code.length() <= this.maxLength;
    }

    @Override
    public String getErrorStatement() {
        return errorStatement(String.format("Given code does not have %d to %d characters", this.minLength, this.maxLength), "Code is not provided");
    }

    @Override
    public String getRuleStatement() {
        return String.format("The answer must be a code of %d to %d characters", this.minLength, this.maxLength);
    }
}
