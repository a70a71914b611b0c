/*
 * Stand-in (stubs/): a decoder of the project's hidden strings. The strings stay hidden: each
 * method hands back the text it is given, unchanged, and leaves its keys unused.
 */
package app.database;

public final class StringDecoder {
    public static String decode(String text, char... keys) {
        return text;
    }

    public static String decodeAll(String text, char... keys) {
        return text;
    }

    public static String decodeFirst(String text, char... keys) {
        return text;
    }

    public static String decodeSecond(String text, char... keys) {
        return text;
    }

    public static String decodeShort(String text, char... keys) {
        return text;
    }

    public static String decodePair(String text, char... keys) {
        return text;
    }

    public static String decodeTriple(String text, char... keys) {
        return text;
    }

    public static String decodeTwo(String text, char... keys) {
        return text;
    }

    public static String decodeThree(String text, char... keys) {
        return text;
    }
}
