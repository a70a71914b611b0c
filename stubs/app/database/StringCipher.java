/*
 * Stand-in (stubs/): a decoder of the project's hidden strings. The strings stay hidden: each
 * method hands back the text it is given, unchanged, and leaves its keys unused.
 */
package app.database;

public final class StringCipher {
    public static String decodeTwoKeys(String text, char... keys) {
        return text;
    }

    public static String decodeThreeKeys(String text, char... keys) {
        return text;
    }
}
