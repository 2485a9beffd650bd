package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Base of the validators: a subclass gives the rule as {@link #predicate(ValueStore)} and its
 * statements, which read {@link #result} of the last check.
 */
public abstract class Validator implements IValidator {
    protected static final String NOT_PROVIDED = "Answer to the question is not provided or provided answer is invalid";

    private final Jump[] jumps;

    /**
     * Outcome of the last check: null when the answer was missing or not a number where one is
     * needed, false when it broke the rule, true when it passed.
     */
    protected Boolean result;

    public Validator() {
        this(null);
    }

    public Validator(Jump[] jumps) {
        this.jumps = jumps;
    }

    /**
     * The rule, called only with a non-empty answer; it may throw NumberFormatException for
     * text that is not a number.
     */
    protected abstract boolean predicate(ValueStore valueStore);

    @Override
    public boolean isValid(ValueStore valueStore) {
        if (valueStore == null || valueStore.isEmpty()) {
            this.result = null;
        } else {
            try {
                this.result = this.predicate(valueStore);
            } catch (NumberFormatException e) {
                this.result = null;
            }
        }
        return this.result != null && this.result;
    }

    /**
     * The statement for the last check: missing when there was no usable answer, failed when the
     * rule was broken, null when it passed.
     */
    protected String errorStatement(String failed, String missing) {
        return this.result == null ? missing : this.result ? null : failed;
    }

    /**
     * The first jump that applies to a valid answer, or null.
     */
    @Override
    public Jump validate(ValueStore valueStore) {
        if (this.isValid(valueStore) && this.jumps != null)
            for (Jump jump : this.jumps)
                if (jump.isApplicable(valueStore))
                    return jump;
        return null;
    }
}
