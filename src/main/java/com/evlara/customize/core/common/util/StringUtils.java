/*
 * True for null, empty or whitespace-only strings, since trim drops blanks.
 */
package com.evlara.customize.core.common.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
