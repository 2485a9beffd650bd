package pk.gov.rendanix.formbuilder.validator;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Accepts a number from min to max inclusively. The bounds are the given instances, so changing
 * them (see {@link #getMutableMin()}) changes what later answers must be.
 */
public class BetweenValidator extends Validator {
    protected ValueStore min;
    protected ValueStore max;

    public BetweenValidator(ValueStore min, ValueStore max) {
        this.min = min;
        this.max = max;
    }

    public BetweenValidator(ValueStore min, ValueStore max, Jump[] jumps) {
        super(jumps);
        this.min = min;
        this.max = max;
    }

    public ValueStore getMutableMin() {
        return this.min;
    }

    public ValueStore getMutableMax() {
        return this.max;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        double value = valueStore.toDouble();
        return value >= this.min.toDouble() && value <= this.max.toDouble();
    }

    @Override
    public String getErrorStatement() {
        return errorStatement(String.format("Given answer is not in range %s to %s", this.min.toString(), this.max.toString()), NOT_PROVIDED);
    }

    @Override
    public String getRuleStatement() {
        return String.format("The answer must be between %s and %s inclusively", this.min.toString(), this.max.toString());
    }
}
