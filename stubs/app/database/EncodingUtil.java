/*
 * Stand-in (stubs/): a decoder of the project's hidden strings. The strings stay hidden: each
 * method hands back the text it is given, unchanged, and leaves its keys unused.
 */
package app.database;

public final class EncodingUtil {
    public static String decodeWithTwoKeys(String text, char... keys) {
        return text;
    }

    public static String decodeWithThreeKeys(String text, char... keys) {
        return text;
    }
}
