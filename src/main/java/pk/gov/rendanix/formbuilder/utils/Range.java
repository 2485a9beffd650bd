package pk.gov.rendanix.formbuilder.utils;

/**
 * An inclusive range of numbers, e.g. Range(8, 9) holds 8, 8.5 and 9.
 */
public class Range<T extends Number> {
    private final T from;
    private final T to;

    public Range(T from, T to) {
        this.from = from;
        this.to = to;
    }

    /**
     * False for a missing, empty or non-numeric value.
     */
    public boolean contains(ValueStore value) {
        Double number = value == null ? null : value.tryCastToDouble();
        return number != null && number >= this.from.doubleValue() && number <= this.to.doubleValue();
    }
}
