/*
 * Tests of the answer validators. Each test feeds ValueStore answers to isValid or validate, then
 * checks the error statement left by the last check and, in most tests, the rule statement's
 * wording. On RequiredValidator, validate returns the Jump whose value or range matches the
 * answer, or null. Error statements depend on why the last check failed: missing or non-numeric
 * answers to number checks share NOT_PROVIDED, while out-of-range answers quote the bounds.
 */
package pk.gov.rendanix.formbuilder.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.Range;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

public class ValidatorTest {
    /**
     * The message number validators give for a null or non-numeric answer.
     */
    private static final String NOT_PROVIDED = "Answer to the question is not provided or provided answer is invalid";

    private static ValueStore v(String value) {
        return new ValueStore(value);
    }

    @Test
    public void requiredAndItsJumps() {
        Jump toG2 = new Jump(new ValueStore(3), "s1bg2");
        RequiredValidator validator = new RequiredValidator(toG2);
        assertFalse(validator.isValid(null));
        // A failing check sets the statement, and the passing check after it resets it to null.
        assertEquals("Answer to the question is not provided", validator.getErrorStatement());
        assertFalse(validator.isValid(v("")));
        assertTrue(validator.isValid(v("1")));
        assertNull(validator.getErrorStatement());
        assertNull(validator.validate(v("1")));
        // Answer 3 matches toG2's value, so validate returns that same Jump; for a null answer it
        // returns null and does not throw.
        assertSame(toG2, validator.validate(v("3")));
        assertNull(validator.validate(null));

        Jump toQ4 = new Jump(new Range<>(8, 9), "s4eq4");
        // 9 lies in the inclusive range 8 to 9, so the jump applies, while 7 gets none.
        assertSame(toQ4, new RequiredValidator(toQ4).validate(v("9")));
        assertNull(new RequiredValidator(toQ4).validate(v("7")));
    }

    @Test
    public void optionalAcceptsNoAnswerAndChecksAGivenOne() {
        OptionalValidator validator = new OptionalValidator(new BetweenValidator(new ValueStore(1), new ValueStore(12)));
        assertTrue(validator.isValid(null));
        // An empty answer passes without an error statement; only a given answer is checked
        // against 1 to 12.
        assertTrue(validator.isValid(v("")));
        assertNull(validator.getErrorStatement());
        assertTrue(validator.isValid(v("12")));
        assertFalse(validator.isValid(v("13")));
        // 13 fails with the wrapped validator's range message, and "abc" fails with NOT_PROVIDED.
        assertEquals("Given answer is not in range 1 to 12", validator.getErrorStatement());
        assertFalse(validator.isValid(v("abc")));
        assertEquals(NOT_PROVIDED, validator.getErrorStatement());
        assertEquals("The answer may be left empty, otherwise: The answer must be between 1 and 12 inclusively", validator.getRuleStatement());
    }

    @Test
    public void betweenBoundsAreInclusiveAndMutable() {
        // It starts with min 0.001 above max 0, so nothing can pass, as 0.5 shows.
        BetweenValidator validator = new BetweenValidator(new ValueStore(0.001), new ValueStore(0));
        assertFalse(validator.isValid(v("0.5")));
        // Raising the max through the mutable store takes effect at the next isValid, which then
        // accepts 0.001 to 2.5 inclusive.
        validator.getMutableMax().setValue(v("2.5"));
        assertTrue(validator.isValid(v("0.001")));
        assertTrue(validator.isValid(v("2.5")));
        assertFalse(validator.isValid(v("0")));
        assertEquals("Given answer is not in range 0.001 to 2.5", validator.getErrorStatement());
        // A null answer gives NOT_PROVIDED, not the range message.
        assertFalse(validator.isValid(null));
        assertEquals(NOT_PROVIDED, validator.getErrorStatement());
        assertEquals("The answer must be between 0.001 and 2.5 inclusively", validator.getRuleStatement());
    }

    @Test
    public void betweenOrEqualAcceptsTheExtraValues() {
        // Accepts 1 to 50 inclusive plus exactly 98 or 99, so 97 fails.
        BetweenOrEqualValidator validator = new BetweenOrEqualValidator(new ValueStore(1), new ValueStore(50), new ValueStore(98), new ValueStore(99));
        assertTrue(validator.isValid(v("50")));
        assertTrue(validator.isValid(v("99")));
        assertFalse(validator.isValid(v("97")));
        assertEquals("Given answer is neither in range 1 to 50 nor equal to (98, 99)", validator.getErrorStatement());
        assertFalse(validator.isValid(v("x")));
        assertEquals(NOT_PROVIDED, validator.getErrorStatement());
        assertEquals("The answer must be either between 1 and 50 inclusively or equal to (98, 99)", validator.getRuleStatement());
        // The two-argument form has no extra values and reports the plain range message.
        BetweenOrEqualValidator plain = new BetweenOrEqualValidator(new ValueStore(1), new ValueStore(12));
        assertFalse(plain.isValid(v("13")));
        assertEquals("Given answer is not in range 1 to 12", plain.getErrorStatement());
    }

    @Test
    public void limitsExcludeTheLimitItself() {
        // Both limits are strict: 0 fails greater-than-0, and 10000 fails less-than-10000.
        GreaterThanValidator greater = new GreaterThanValidator(new ValueStore(0));
        assertTrue(greater.isValid(v("1")));
        assertFalse(greater.isValid(v("0")));
        assertEquals("Given answer is not greater than 0", greater.getErrorStatement());
        assertEquals("The answer must be greater than 0", greater.getRuleStatement());

        LessThanValidator less = new LessThanValidator(new ValueStore(10000));
        assertTrue(less.isValid(v("9999")));
        assertFalse(less.isValid(v("10000")));
        assertEquals("Given answer is not less than 10000", less.getErrorStatement());
        assertEquals("The answer must be less than 10000", less.getRuleStatement());
    }

    @Test
    public void textRules() {
        LimitLengthValidator length = new LimitLengthValidator(12);
        assertEquals(12, length.getMaxLength());
        // This text has exactly 12 characters and passes; the next has 13 and fails.
        assertTrue(length.isValid(v("5*20*300000#")));
        assertFalse(length.isValid(v("5*20*3000000#")));
        assertEquals("Given answer is longer than 12 characters", length.getErrorStatement());

        AnnexValidator annex = new AnnexValidator(1, 4);
        // "7112" has 4 characters and passes, while "71121" has 5 and fails.
        assertTrue(annex.isValid(v("7112")));
        assertFalse(annex.isValid(v("71121")));
        assertEquals("Given code does not have 1 to 4 characters", annex.getErrorStatement());
        // For a null code this validator has its own message instead of NOT_PROVIDED.
        assertFalse(annex.isValid(null));
        assertEquals("Code is not provided", annex.getErrorStatement());

        PhoneNumberValidator phone = new PhoneNumberValidator();
        // Both 11- and 10-digit numbers pass, but dropping the leading 0 fails.
        assertTrue(phone.isValid(v("03001234567")));
        assertTrue(phone.isValid(v("0421234567")));
        assertFalse(phone.isValid(v("3001234567")));
        assertEquals("Given answer is not a valid phone number", phone.getErrorStatement());
    }

    @Test
    public void naturalNumbers() {
        NaturalNumberValidator validator = new NaturalNumberValidator();
        assertTrue(validator.isValid(v("3")));
        // 0 and 2.5 both fail, so only whole numbers from 1 up pass.
        assertFalse(validator.isValid(v("0")));
        assertFalse(validator.isValid(v("2.5")));
        assertEquals("Given answer is not a natural number", validator.getErrorStatement());
    }
}
