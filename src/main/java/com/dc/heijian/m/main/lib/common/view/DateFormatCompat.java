/*
 * Checks whether a date format pattern uses a given designator letter outside quoted literal text,
 * and hasSeconds is the case for 's'. hasDesignator walks the pattern one character at a time, but
 * at each quote it jumps over the whole quoted span measured by quotedSpanLength.
 */
package com.dc.heijian.m.main.lib.common.view;

public class DateFormatCompat {
    @Deprecated
    public static final char SECONDS = 's';
    @Deprecated
    public static final char QUOTE = '\'';

    /**
     * Counts characters from the opening quote at start through its closing quote. For example,
     * "'at' HH" gives 4, which covers "'at'". An unterminated quote runs to the end of the
     * pattern.
     */
    private static int quotedSpanLength(CharSequence inFormat, int start, int length) {
        int count = 1;
        int next = start + 1;

        // an escaped quote ('') right after the opening quote
        if (next < length && inFormat.charAt(next) == '\'') {
            return 2;
        }

        while (next < length) {
            if (inFormat.charAt(next) != '\'') {
                ++next;
                ++count;
                continue;
            }
            ++count;
            ++next;
            if (next >= length || inFormat.charAt(next) != '\'') {
                break;
            }
        }

        return count;
    }

    public static boolean hasDesignator(CharSequence inFormat, char designator) {
        // A null pattern is treated as having no designator.
        if (inFormat == null) {
            return false;
        } else {
            int length = inFormat.length();

            int count;
            // i moves forward by count, so the letters inside a quoted span are never compared.
            // "'s' mm" has no seconds, while "mm:ss" does.
            for(int i = 0; i < length; i += count) {
                count = 1;
                char c = inFormat.charAt(i);
                if (c == '\'') {
                    count = quotedSpanLength(inFormat, i, length);
                } else if (c == designator) {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean hasSeconds(CharSequence inFormat) {
        return hasDesignator(inFormat, 's');
    }
}
