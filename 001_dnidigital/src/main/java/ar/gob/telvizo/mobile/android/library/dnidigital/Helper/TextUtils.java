/*
 * Static helpers that clean up barcode text. One strips every whitespace character. The other
 * lower-cases a string in the root locale and upper-cases the first letter after each run of
 * whitespace.
 */
package ar.gob.telvizo.mobile.android.library.dnidigital.Helper;

import java.util.Locale;

/**
 * Normalizes the text fields read from a DNI barcode.
 */
public class TextUtils {

    /**
     * Drops every blank, so codes and dates such as " 12 345 " read "12345".
     */
    public static String removeWhiteSpaces(String text) {
        // The \\s class also removes tabs and line breaks. A null text throws
        // NullPointerException.
        return text.replaceAll("\\s", "");
    }

    /**
     * Lower-cases the text and capitalizes the first letter of each word, so "PEREZ GOMEZ" reads
     * "Perez Gomez".
     */
    public static String toCamelCase(String text) {
        // Locale.ROOT keeps the lower-casing the same whatever language the device is set to.
        char[] chars = text.toLowerCase(Locale.ROOT).toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            // Any whitespace character starts a new word, not only a space. Blanks are kept as
            // they are, so "JUAN  CARLOS" gives "Juan  Carlos".
            if (Character.isWhitespace(chars[i])) {
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                wordStart = false;
            }
        }
        return new String(chars);
    }
}
