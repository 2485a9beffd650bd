/*
 * Checks that an answer equals one fixed stored value, either exactly or ignoring case. It builds
 * its rule and error messages from the result field held by the Validator base class.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

public class MatchValidator extends Validator {
    private final ValueStore data;

    public MatchValidator(ValueStore data) {
        this.data = data;
    }

    public MatchValidator(ValueStore data, Jump[] jumpList) {
        super(jumpList);
        this.data = data;
    }

    /**
     * This returns the stored instance itself, so changes made through it alter what later
     * validations compare against.
     */
    public ValueStore getMutableData() {
        return this.data;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        // Passes if the answer text equals the data exactly or matches it by
        // equalsIgnoreCase.
        return valueStore != null && (this.data.toString().equals(valueStore.toString()) || this.data.equalsIgnoreCase(valueStore));
    }

    @Override
    public String getErrorStatement() {
        // A false result means a mismatch, and null means no usable answer. A true result gives no
        // error message.
        if (this.result != null && !this.result)
            return String.format("Value does not match to '%s'", this.data.toString());
        else if (this.result == null)
            return "Answer to the question is not provided or provided answer is invalid";
        else
            return null;
    }

    @Override
    public String getRuleStatement() {
        return String.format("Answer must match to '%s'", this.data.toString());
    }
}
