/*
 * Passes every non-empty answer, so the base check reduces to presence and validate returns the
 * first applicable jump for any given answer.
 */
package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts any answer that is given.
 */
public class RequiredValidator extends Validator {

    public RequiredValidator(Jump... jumps) {
        super(jumps);
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        return true;
    }

    @Override
    public String getErrorStatement() {
        // predicate never returns false, so result is either null or true and only a missing
        // answer gets a message.
        return this.result == null ? "Answer to the question is not provided" : null;
    }

    @Override
    public String getRuleStatement() {
        return "An answer is required";
    }
}
