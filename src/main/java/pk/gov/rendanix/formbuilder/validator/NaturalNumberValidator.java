package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts a whole number of 1 or more.
 */
public class NaturalNumberValidator extends Validator {

    @Override
    protected boolean predicate(ValueStore valueStore) {
        double value = valueStore.toDouble();
        return value >= 1 && value == Math.floor(value);
    }

    @Override
    public String getErrorStatement() {
        if (this.result != null && !this.result)
            return "Given answer is not a natural number";
        else if (this.result == null)
            return NOT_PROVIDED;
        else
            return null;
    }

    @Override
    public String getRuleStatement() {
        return "The answer must be a whole number of 1 or more";
    }
}
