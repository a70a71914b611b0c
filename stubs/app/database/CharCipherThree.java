/*
 * Stand-in (stubs/): a key source and decoder of the project's hidden strings. The strings stay
 * hidden: it hands out no key, and each decoder hands back the text it is given, unchanged.
 */
package app.database;

public final class CharCipherThree {
    public static int key() {
        return 0;
    }

    public static int seed() {
        return 0;
    }

    public static int value() {
        return 0;
    }

    public static int valueC() {
        return 0;
    }

    public static String decodePair(String text, char... keys) {
        return text;
    }

    public static String decodeTriple(String text, char... keys) {
        return text;
    }
}
