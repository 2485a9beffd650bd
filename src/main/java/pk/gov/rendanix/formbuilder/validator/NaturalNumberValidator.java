/*
 * Parses the answer as a decimal and accepts it only when it is at least 1 and has no fractional
 * part.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts a whole number of 1 or more.
 */
public class NaturalNumberValidator extends Validator {

    @Override
    protected boolean predicate(ValueStore valueStore) {
        double value = valueStore.toDouble();
        // "3" and "3.0" pass, while "2.5" and "0" fail; text that is not a number throws and gives
        // NOT_PROVIDED.
        return value >= 1 && value == Math.floor(value);
    }

    @Override
    public String getErrorStatement() {
        return errorStatement("Given answer is not a natural number", NOT_PROVIDED);
    }

    @Override
    public String getRuleStatement() {
        return "The answer must be a whole number of 1 or more";
    }
}
