/*
 * Android InputFilter classes that restrict what can be typed into text fields. Android passes
 * each filter the inserted text as source[start, end) and the current text as dest, with [dstart,
 * dend) being the range it replaces. Returning null keeps the insertion, and returning a
 * CharSequence, "" included, replaces it. DecimalsWithChars builds on IntegersWithChars and adds a
 * single-point rule. IntegersWithChars uses a static StringBuilder that every instance shares as
 * scratch space.
 */
package pk.gov.rendanix.formbuilder.validator;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Objects;

public final class KeyboardInputFilters {

    /**
     * Keeps letters, digits and any characters passed to the constructor, and drops every other
     * character of the insertion.
     */
    public static class AlphaNumericWitChars implements InputFilter {
        protected static final StringBuilder sCharBuffer;
        protected char[] mAllowedChars;

        public AlphaNumericWitChars(char... allowedChars) {
            this.mAllowedChars = allowedChars;
            AlphaNumericWitChars.sCharBuffer.delete(0,
                    AlphaNumericWitChars.sCharBuffer.length());
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            StringBuilder filtered = new StringBuilder();
            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (this.isValidChar(currentChar))
                    filtered.append(currentChar);
            }
            // The result is null only when no character was dropped. For example, "a-b" with no
            // allowed characters yields "ab", whose length of 2 differs from 3, so "ab" is
            // inserted instead.
            return (filtered.length() == (end - start)) ? null : filtered.toString();
        }

        private boolean isValidChar(char c) {
            if (Character.isLetterOrDigit(c)) return true;
            if (this.mAllowedChars != null)
                for (char ch : this.mAllowedChars) {
                    if (Objects.equals(c, ch))
                        return true;
                }
            return false;
        }

        static {
            sCharBuffer = new StringBuilder();
        }
    }

    /**
     * Turns a typed space into '@' until dest holds an '@', and into '.' after that. It blocks a
     * second '@' and drops other symbols except '_' and '.'.
     */
    public static class EasyEmail implements InputFilter {

        private final char[] mAllowedChars = {
                '_', '.', '@'
        };

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // An empty source is a deletion, so it passes through unchanged.
            if (source.length() == 0)
                return source;
            // Only source's first character decides the outcome, so a longer insertion is kept or
            // replaced as a whole. For example, a space typed into "john" becomes "@", and into
            // "john@mail" it becomes ".".
            int index = dest.toString().indexOf("@");
            if (index > -1 && source.charAt(0) == '@')
                return "";
            else if (index > -1 && source.charAt(0) == ' ')
                return ".";
            else if (index == -1 && source.charAt(0) == ' ')
                return "@";
            else if (!this.isValidChar(source.charAt(0)))
                return "";
            return source;
        }

        private boolean isValidChar(char c) {
            for (char ch : EasyEmail.this.mAllowedChars) {
                if (c == ch) return true;
            }
            return Character.isLetterOrDigit(c);
        }
    }

    public static class DecimalsWithChars extends IntegersWithChars {

        public DecimalsWithChars(char... allowedChars) {
            // super() with no arguments leaves mAllowedChars as an empty array, and the check
            // below relies on that to detect a missing '.'.
            super();
            for (char c : allowedChars)
                if (c == '.') {
                    // The given array already contains '.', so it is kept as is. For example,
                    // ('-') instead becomes ['-', '.'] below.
                    this.mAllowedChars = allowedChars;
                    break;
                }
            // '.' was not among the given chars, so append it
            if (mAllowedChars == null || mAllowedChars.length == 0) {
                char[] allowed = new char[allowedChars.length + 1];
                System.arraycopy(allowedChars, 0, allowed, 0, allowedChars.length);
                allowed[allowedChars.length] = '.';
                this.mAllowedChars = allowed;
            }
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // At most one point is allowed. For example, typing "." into "3.1" returns "", so the
            // point is discarded.
            if (source.toString().contains(".") &&
                    dest.toString().contains("."))
                return "";
            return super.filter(source, start, end, dest, dstart, dend);
        }

    }

    public static class IntegersWithChars implements InputFilter {
        protected static final StringBuilder sCharBuffer;
        protected char[] mAllowedChars;

        public IntegersWithChars(char... allowedChars) {
            this.mAllowedChars = allowedChars;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // This path handles a single typed character. Codes between '/' and ':' are exactly
            // '0' to '9'. The result is source to accept the character or "" to drop it.
            if (source.length() == 1) {
                if (source.charAt(0) > '/' && source.charAt(0) < ':')
                    return source;
                for (char mAllowedChar : this.mAllowedChars)
                    if (mAllowedChar == source.charAt(0))
                        return source;
                return "";
            }
            // The shared buffer is cleared before each multi-character pass, so output from an
            // earlier call never leaks in.
            IntegersWithChars.sCharBuffer.delete(0,
                    IntegersWithChars.sCharBuffer.length());
            for (int i = 0; i < source.length(); i++)
                if (source.charAt(i) > '/' && source.charAt(i) < ':') {
                    IntegersWithChars.sCharBuffer.append(source.charAt(i));
                } else if (this.mAllowedChars != null && this.mAllowedChars.length > 0)
                    for (char mAllowedChar : this.mAllowedChars)
                        if (mAllowedChar == source.charAt(i)) {
                            IntegersWithChars.sCharBuffer.append(source.charAt(i));
                        }
            // The filtered copy is always returned, even when nothing was removed. For example,
            // "12a-" with '-' allowed becomes "12-".
            return IntegersWithChars.sCharBuffer.toString();
        }

        static {
            sCharBuffer = new StringBuilder();
        }
    }

    /**
     * Rejects a '.' typed when dest already ends in '.', which stops "..". Otherwise any input
     * passes.
     */
    public static class MultiDecimalNumber implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The test looks at the last point in dest and whether it is dest's final character,
            // not at the cursor position. For example, "1.2." followed by "." gives "".
            int indexPoint = dest.toString().lastIndexOf(".");
            if (indexPoint == -1)
                return source;
            else if ((indexPoint + 1) == dest.length()) {
                if (source.length() > 0 && source.charAt(0) == '.')
                    return "";
            }
            return source;
        }
    }

    /**
     * Caps the digits after the decimal point at mDecimalPlaces and rejects any insertion
     * containing a point once dest has one.
     */
    public static class DecimalNumber implements InputFilter {

        private final int mDecimalPlaces;

        public DecimalNumber(int decimalPlaces) {
            this.mDecimalPlaces = decimalPlaces;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int indexPoint = dest.toString().indexOf(".");
            if (indexPoint == -1)
                return source;
            else {
                boolean contains = source.toString().contains(".");
                if (contains)
                    return "";
                // Counts digits after the point once the edit is applied. E.g. "3.14" with the
                // point at 1 and 2 places: one more digit after the point gives 3, so it is dropped.
                int decimals = dest.length() - (indexPoint + 1) - (dend - dstart) + (end - start);
                // Edits at or before the existing point are accepted whatever the count, because
                // they do not add digits after it.
                return (dstart <= indexPoint || decimals <= mDecimalPlaces) ? source : "";
            }
        }
    }
}
