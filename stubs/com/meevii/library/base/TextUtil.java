/*
 * Stand-in for the maker's utility library, which no registry serves.
 */
package com.meevii.library.base;

public class TextUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
