/*
 * Joins a string and a number by plain concatenation.
 */
package util;

public final class Strings {
    /**
     * For example, concat("https://app-maker.example/mcp/", 7) gives ".../mcp/7".
     */
    public static String concat(String text, int number) {
        // The number is appended in decimal with no separator, so the text must carry its own
        // trailing slash.
        return text + number;
    }
}
