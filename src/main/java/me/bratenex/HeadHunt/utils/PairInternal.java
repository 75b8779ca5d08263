/*
 * Holds a generic key–value pair whose toString form, "PairInternal{key=value}", fromString can
 * read back. fromString keeps the key as text and converts the value to one of five boxed types.
 */
package me.bratenex.HeadHunt.utils;

public class PairInternal<A, B> {

    A key;
    B value;

    public PairInternal(A key, B value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Example: "PairInternal{speed=5}" with Integer.class gives key "speed" and value 5; null
     * input returns null.
     */
    public static <A, B> PairInternal<A, B> fromString(String s, Class<B> defaultValueB) {
        if (s == null) return null;
        String[] split = s.split("=");
        // Exactly one "=" is required, so a key or value that itself contains "=" makes this
        // throw.
        if (split.length != 2)
            throw new RuntimeException("PairInternal.fromString(String s) failed: Index out of bounds (expected 2, got " + split.length + ")");
        String key = split[0].replace("PairInternal{", "");
        String value = split[1].replace("}", "");
        try {
            // The key is always the raw text before "=".
            A parsedA = (A) key;
            B parsedB = parseValue(value, defaultValueB);
            return new PairInternal<>(parsedA, parsedB);
        } catch (ClassCastException | NumberFormatException e) {
            throw new RuntimeException("PairInternal.fromString(String s) failed: " + e.getMessage());
        }
    }

    /**
     * Boolean parsing never fails: any text other than "true", ignoring case, becomes false. A
     * class outside the five listed throws.
     */
    private static <B> B parseValue(String value, Class<B> valueClass) {
        try {
            if (valueClass == Integer.class) {
                return (B) Integer.valueOf(value);
            } else if (valueClass == Long.class) {
                return (B) Long.valueOf(value);
            } else if (valueClass == Double.class) {
                return (B) Double.valueOf(value);
            } else if (valueClass == Float.class) {
                return (B) Float.valueOf(value);
            } else if (valueClass == Boolean.class) {
                return (B) Boolean.valueOf(value);
            }
        } catch (Exception e) {
            throw new RuntimeException("Cannot parse value " + value + " to " + valueClass.getName() + " error: " + e.getMessage());
        }
        throw new RuntimeException("Cannot parse value " + value + " to " + valueClass.getName());
    }

    public A getKey() {
        return key;
    }

    public B getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PairInternal{" + key + "=" + value + "}";
    }

}
