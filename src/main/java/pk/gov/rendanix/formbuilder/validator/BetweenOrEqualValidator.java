package pk.gov.rendanix.formbuilder.validator;

import java.util.Locale;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * <p>The '{@link BetweenOrEqualValidator}' instance can be used to validate a value between two values (range of given values) or equal to given number(s). It
 * is an extension of {@link BetweenValidator} class. Hence developers can use all methods of {@link BetweenValidator}.</p>
 */
public class BetweenOrEqualValidator extends BetweenValidator {
    private final ValueStore[] equals;

    /**
     * Creates a validator for the inclusive range [min, max] that also accepts any of the given values.
     */
    public BetweenOrEqualValidator(ValueStore min, ValueStore max, ValueStore... equals) {
        super(min, max);
        // An empty or null list is normalised to null so later checks need only test for null.
        if (equals == null || equals.length <= 0)
            this.equals = null;
        else
            this.equals = equals;
    }

    /**
     * Same as {@link #BetweenOrEqualValidator(ValueStore, ValueStore, ValueStore...)} with a list of jumps.
     */
    public BetweenOrEqualValidator(ValueStore min, ValueStore max, ValueStore[] equals, Jump[] jumps) {
        super(min, max, jumps);
        if (equals == null || equals.length <= 0)
            this.equals = null;
        else
            this.equals = equals;
    }

    /**
     * Matches by Double.equals on the cast values; a null answer or no extra values never matches.
     */
    private boolean inEquals(Double value) {
        if (value == null)
            return false;

        if (this.equals == null)
            return false;

        for (ValueStore v : this.equals)
            if (v.tryCastToDouble().equals(value))
                return true;

        return false;
    }

    @Override
    protected boolean predicate(ValueStore valueStore) {
        Double value;
        if (valueStore != null)
            value = valueStore.tryCastToDouble();
        else
            value = null;

        // Accepted when the range check of the superclass passes or the answer equals one of the
        // extra values.
        return super.predicate(valueStore) || inEquals(value);
    }

    private String equalsAsString() {
        if (this.equals == null) return null;

        StringBuilder sb = new StringBuilder();
        for (ValueStore v : this.equals)
            sb.append(v.toString()).append(", ");

        // Drops the trailing ", " separator; e.g. extra values 1, 2 and 99 give "1, 2, 99". The
        // list is never empty here, so at least two chars exist.
        return sb.substring(0, sb.length() - 2);
    }

    @Override
    public String getErrorStatement() {
        String equalsString = this.equalsAsString();
        // Without extra values the message is that of the plain range check.
        if (equalsString == null)
            return super.getErrorStatement();

        // result is null when the answer was missing or invalid, false when it failed, and true
        // yields no error. Range ends are printed as longs in this message.
        if (this.result != null && !this.result)
            return String.format(Locale.getDefault(), "Given answer is neither in range %d to %d nor equal to (%s)", min.toLong(), max.toLong(), equalsString);
        else if (this.result == null)
            return "Answer to the question is not provided or provided answer is invalid";
        else
            return null;
    }

    @Override
    public String getRuleStatement() {
        String equalsString = this.equalsAsString();
        if (equalsString == null)
            return super.getRuleStatement();

        return String.format("The answer must be either between %s and %s inclusively or equal to (%s)", min.toString(), max.toString(), equalsString);
    }
}
