/*
 * Provides arithmetic and comparison helpers for boxed values that may be null. Sums skip null
 * entries. Products handle null as the Null mode says: skip it, substitute 0, or substitute 1. The
 * overloads without a mode skip nulls. The equality checks treat two nulls as equal and a single
 * null as unequal.
 */
package pk.gov.rendanix.utils;

public abstract class NullSafe {
    public enum Null {
        Ignore, Zero, Unity
    }

    /**
     * Returns 0 for no arguments or only nulls; sum(2, null, 3) is 5. Integer addition wraps on
     * overflow.
     */
    public static int sum(Integer ...integers){
        int addend = 0;
        for(Integer i: integers) {
            if(i == null) continue;
            addend += i;
        }
        return addend;
    }

    public static double sum(Double ...doubles){
        double addend = 0.0;
        for(Double d: doubles) {
            if(d == null) continue;
            addend += d;
        }
        return addend;
    }

    public static long sum(Long ...longs){
        long addend = 0;
        for(Long l: longs) {
            if(l == null) continue;
            addend += l;
        }
        return addend;
    }

    public static float sum(Float ...floats){
        float addend = 0;
        for(Float f: floats) {
            if(f == null) continue;
            addend += f;
        }
        return addend;
    }

    public static int multiply(Null nullAs, Integer ...integers){
        // The product stays null until the first counted factor, which then becomes the product
        // itself instead of being multiplied into a starting 1.
        Integer product = null;
        for(Integer i: integers) {
            if(i == null) {
                if(nullAs == Null.Ignore)
                    continue;
                else {
                    // Zero forces the whole result to 0, while Unity leaves it unchanged. For
                    // example, (Zero, 3, null) gives 0 and (Unity, 3, null) gives 3.
                    i = (nullAs == Null.Zero) ? 0 : 1;
                }
            }

            product = (product == null) ? i : product * i;
        }
        // No counted factors (an empty list, or only nulls under Ignore) gives 0, not 1.
        return (product != null) ? product : 0;
    }

    /**
     * Uses Ignore, so multiply(4, null, 5) is 20.
     */
    public static int multiply(Integer ...integers) {
        return multiply(Null.Ignore, integers);
    }

    /**
     * Same scheme as the int version, carried out in double; the long and float versions below
     * follow it too.
     */
    public static double multiply(Null nullAs, Double ...doubles){
        Double product = null;
        for(Double d: doubles) {
            if(d == null) {
                if(nullAs == Null.Ignore)
                    continue;
                else {
                    d = (nullAs == Null.Zero) ? 0.0 : 1.0;
                }
            }

            product = (product == null) ? d : product * d;
        }
        return (product != null) ? product : 0;
    }

    public static double multiply(Double ...doubles) {
        return multiply(Null.Ignore, doubles);
    }

    public static long multiply(Null nullAs, Long ...longs){
        Long product = null;
        for(Long l: longs) {
            if(l == null) {
                if(nullAs == Null.Ignore)
                    continue;
                else {
                    l = (nullAs == Null.Zero) ? 0L : 1L;
                }
            }

            product = (product == null) ? l : product * l;
        }
        return (product != null) ? product : 0;
    }

    public static long multiply(Long ...longs) {
        return multiply(Null.Ignore, longs);
    }

    public static float multiply(Null nullAs, Float ...floats){
        Float product = null;
        for(Float f: floats) {
            if(f == null) {
                if(nullAs == Null.Ignore)
                    continue;
                else {
                    f = (nullAs == Null.Zero) ? 0.0f : 1.0f;
                }
            }

            product = (product == null) ? f : product * f;
        }
        return (product != null) ? product : 0;
    }

    public static float multiply(Float ...floats) {
        return multiply(Null.Ignore, floats);
    }

    public static boolean equals(Number n1, Number n2) {
        if(n1 == null && n2 == null) return true;
        if(n1 == null || n2 == null) return false;

        // Compares as doubles, so boxed values of different types can be equal, such as Integer 2
        // and Double 2.0.
        return (n1.doubleValue() == n2.doubleValue());
    }

    public static boolean equals(String s1, String s2) {
        if(s1 == null && s2 == null) return true;
        if(s1 == null || s2 == null) return false;

        // Case-insensitive, so "abc" equals "ABC".
        return (s1.equalsIgnoreCase(s2));
    }

    public static boolean contentEquals(Object o1, Object o2) {
        if(o1 == null && o2 == null) return true;
        if(o1 == null || o2 == null) return false;

        // Compares toString() text, so Integer 5 equals the String "5", but Double 5.0 prints
        // "5.0" and does not.
        return (o1.toString().contentEquals(o2.toString()));
    }
}
