package pk.gov.rendanix.formbuilder.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An answer value, kept as text. Numbers are stored in plain notation without trailing zeros,
 * e.g. 5.0 as "5" and 1.2E7 as "12000000"; the numeric getters parse that text and throw
 * NumberFormatException when it is empty or not a number.
 */
public class ValueStore {
    protected String mStoredValue;

    public ValueStore(String value) {
        this.mStoredValue = value;
    }

    public ValueStore(int value) {
        this(String.valueOf(value));
    }

    public ValueStore(long value) {
        this(String.valueOf(value));
    }

    public ValueStore(float value) {
        this(plain(Float.toString(value)));
    }

    public ValueStore(double value) {
        this(plain(Double.toString(value)));
    }

    /**
     * Rounds half up to exactly the given decimal places, e.g. 0.8024 with 3 gives "0.802".
     */
    public ValueStore(double value, int decimalPlaces) {
        this(BigDecimal.valueOf(value).setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
    }

    private static String plain(String number) {
        return new BigDecimal(number).stripTrailingZeros().toPlainString();
    }

    public void setValue(String value) {
        this.mStoredValue = value;
    }

    public void setValue(ValueStore value) {
        this.mStoredValue = value.mStoredValue;
    }

    public void setValue(Boolean value) {
        this.mStoredValue = value.toString();
    }

    public void setValue(Short value) {
        this.mStoredValue = value.toString();
    }

    public void setValue(Integer value) {
        this.mStoredValue = value.toString();
    }

    public void setValue(Long value) {
        this.mStoredValue = value.toString();
    }

    public void setValue(Double value) {
        this.mStoredValue = plain(value.toString());
    }

    public void setValue(Float value) {
        this.mStoredValue = plain(value.toString());
    }

    public void setValue(Character value) {
        this.mStoredValue = value.toString();
    }

    public boolean isEmpty() {
        return this.mStoredValue == null || this.mStoredValue.isEmpty();
    }

    /**
     * Whole-number getters drop any fraction, e.g. "7.9" gives 7.
     */
    public int toInt() {
        return new BigDecimal(this.mStoredValue).intValue();
    }

    public long toLong() {
        return new BigDecimal(this.mStoredValue).longValue();
    }

    public double toDouble() {
        return new BigDecimal(this.mStoredValue).doubleValue();
    }

    /**
     * Like {@link #toDouble()}, but null instead of an exception for an empty or non-numeric value.
     */
    public Double tryCastToDouble() {
        try {
            return this.toDouble();
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public Integer tryCastToInt() {
        Double value = this.tryCastToDouble();
        return value == null ? null : value.intValue();
    }

    public boolean equalsIgnoreCase(String other) {
        return this.mStoredValue == null ? other == null : this.mStoredValue.equalsIgnoreCase(other);
    }

    public boolean equalsIgnoreCase(ValueStore other) {
        return other != null && this.equalsIgnoreCase(other.mStoredValue);
    }

    /**
     * Two nulls are equal; otherwise the stored texts must be the same.
     */
    public static boolean nullSafeEquals(ValueStore a, ValueStore b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ValueStore)) return false;
        String value = ((ValueStore) other).mStoredValue;
        return this.mStoredValue == null ? value == null : this.mStoredValue.equals(value);
    }

    @Override
    public int hashCode() {
        return this.mStoredValue == null ? 0 : this.mStoredValue.hashCode();
    }

    @Override
    public String toString() {
        return this.mStoredValue;
    }
}
