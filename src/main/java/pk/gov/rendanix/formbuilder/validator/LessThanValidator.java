/*
 * Parses the answer as a decimal and compares it strictly with a fixed limit, which also appears
 * in both statements.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts a number less than the limit.
 */
public class LessThanValidator extends Validator {
    private final ValueStore limit;

    public LessThanValidator(ValueStore limit) {
        this.limit = limit;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        return valueStore.toDouble() < this.limit.toDouble();
    }

    @Override
    public String getErrorStatement() {
        return errorStatement(String.format("Given answer is not less than %s", this.limit.toString()), NOT_PROVIDED);
    }

    @Override
    public String getRuleStatement() {
        return String.format("The answer must be less than %s", this.limit.toString());
    }
}
