/*
 * Holds four message strings that are unmasked once, when the class loads. It returns the first
 * and second strings on their own, and it also joins all four into one combined text.
 */
package com.fenbetia.wps;

abstract class MessageStrings {
    private static final String[] strings;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
    }

    /** Reverses the character masking applied to the strings. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 70;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 110;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static String getFirstText() {
        return strings[0];
    }

    static String getSecondText() {
        return strings[1];
    }

    /**
     * Joins the strings in the order third, second, fourth, first.
     */
    static String getCombinedText() {
        return strings[2] + MessageStrings.getSecondText() + strings[3] + MessageStrings.getFirstText() + "";
    }
}
