/*
 * Wraps a text code and reads it either as an integer or as a letter.
 */
package com.tnkfactory.ad;

/** A code the app or the server gives as text, such as a gender "M"/"F" or a number. */
public class TnkCode {
    private final String value;

    public TnkCode(String value) {
        this.value = value;
    }

    /** The number the text stands for, or its first character's code for a letter code. */
    public int getCode() {
        try {
            // trim lets " 12 " read as 12; "M" fails to parse, falls to the catch, and gives 'M',
            // which is 77.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // An empty string gives 0.
            return value.isEmpty() ? 0 : value.charAt(0);
        }
    }

    @Override
    public String toString() {
        return value;
    }
}
