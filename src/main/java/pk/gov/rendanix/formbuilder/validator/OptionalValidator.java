/*
 * Lets an empty answer pass, while any given answer is judged by the wrapped rule and reported
 * with the wrapped validator's messages.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts no answer at all; a given answer must pass the wrapped validator.
 */
public class OptionalValidator extends Validator {
    private final Validator wrapped;

    public OptionalValidator(Validator wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean isValid(ValueStore valueStore) {
        // Empty is accepted before the base check, which would record null; the wrapped validator
        // is not run, so its own result is left from any earlier check.
        if (valueStore == null || valueStore.isEmpty()) {
            this.result = true;
            return true;
        }
        return super.isValid(valueStore);
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        // The wrapped isValid catches its own parse errors and returns false, so a bad number sets
        // this result to false, never null.
        return this.wrapped.isValid(valueStore);
    }

    @Override
    public String getErrorStatement() {
        // On failure the wrapped statement is used, and it reads the wrapped result set by the
        // check just run.
        return this.result != null && this.result ? null : this.wrapped.getErrorStatement();
    }

    @Override
    public String getRuleStatement() {
        return "The answer may be left empty, otherwise: " + this.wrapped.getRuleStatement();
    }
}
