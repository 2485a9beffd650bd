/*
 * Plain unit tests of ValueStore and NullableValueStore, which keep a value as text. Numbers are
 * written without exponent or a needless ".0", a decimal count fixes how many places are kept, and
 * the numeric getters parse the text back. Further tests cover emptiness, null-safe and cross-type
 * equality, and the inclusive Range check.
 */
package pk.gov.rendanix.formbuilder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ValueStoreTest {

    @Test
    public void numbersAreStoredAsPlainText() {
        // 5.0 loses its ".0", and 1.2E7 on the next line is written out in full with no exponent.
        assertEquals("5", new ValueStore(5.0).toString());
        assertEquals("12000000", new ValueStore(1.2E7).toString());
        assertEquals("35", new ValueStore(35.0f).toString());
        assertEquals("0.802", new ValueStore(0.80246, 3).toString());
        // With a decimal count of 1 the ".0" is kept, whereas the plain 5.0 above drops it.
        assertEquals("72000.0", new ValueStore(72000.0, 1).toString());
        assertEquals(0.802, new ValueStore(0.80246, 3).toDouble(), 0);
        ValueStore value = new ValueStore(0);
        // 2.50 is written as "2.5" with no trailing zero.
        value.setValue(Double.valueOf(2.50));
        assertEquals("2.5", value.toString());
    }

    @Test
    public void numericGettersParseTheText() {
        // "7.9" gives 7: the fraction is dropped, not rounded.
        assertEquals(7, new ValueStore("7.9").toInt());
        // A value beyond the int range still parses through toLong.
        assertEquals(30012345678L, new ValueStore("30012345678").toLong());
        // The text "72000.0" still casts to the Integer 72000.
        assertEquals(Integer.valueOf(72000), new ValueStore(72000.0, 1).tryCastToInt());
        assertNull(new ValueStore("").tryCastToDouble());
        assertNull(new ValueStore("abc").tryCastToInt());
        assertNull(new NullableValueStore((String) null).tryCastToDouble());
        try {
            // Unlike the tryCast getters, which give null for empty text, toInt throws.
            new ValueStore("").toInt();
            fail("an empty value is not a number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void emptinessAndNulls() {
        assertTrue(new ValueStore("").isEmpty());
        assertTrue(new NullableValueStore((Integer) null).isEmpty());
        assertFalse(new ValueStore(0).isEmpty());
        NullableValueStore value = new NullableValueStore(4);
        // Setting a null ValueStore empties the holder.
        value.setValue((ValueStore) null);
        assertTrue(value.isEmpty());
    }

    @Test
    public void comparisons() {
        assertTrue(ValueStore.nullSafeEquals(null, null));
        assertFalse(ValueStore.nullSafeEquals(new ValueStore(100), null));
        assertFalse(ValueStore.nullSafeEquals(null, new ValueStore(100)));
        // Equal because 100 and "100" have the same text; likewise 3.0 is stored as "3", so it
        // equals 3.
        assertTrue(ValueStore.nullSafeEquals(new ValueStore(100), new ValueStore("100")));
        assertFalse(ValueStore.nullSafeEquals(new ValueStore(100), new ValueStore(200)));
        assertTrue(new ValueStore(3.0).equals(new ValueStore(3)));
        assertTrue(new ValueStore("Abc").equalsIgnoreCase("aBC"));
        assertTrue(new ValueStore("220").equalsIgnoreCase(new ValueStore(220)));
        assertFalse(new ValueStore("220").equalsIgnoreCase((ValueStore) null));
    }

    @Test
    public void rangeIsInclusive() {
        Range<Integer> range = new Range<>(8, 9);
        assertTrue(range.contains(new ValueStore(8)));
        assertTrue(range.contains(new ValueStore(9)));
        assertFalse(range.contains(new ValueStore(10)));
        // Empty text and a null value are both outside the range, and neither throws.
        assertFalse(range.contains(new ValueStore("")));
        assertFalse(range.contains(null));
    }
}
