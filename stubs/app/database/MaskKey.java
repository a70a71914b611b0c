/*
 * Stand-in (stubs/): a key source of the project's hidden strings. The strings stay hidden, so
 * it hands out no key; the decoders of stubs/ take no key either.
 */
package app.database;

public final class MaskKey {
    public static int mask() {
        return 0;
    }

    public static int value() {
        return 0;
    }
}
