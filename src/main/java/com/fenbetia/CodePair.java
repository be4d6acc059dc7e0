/*
 * Immutable major/minor integer pair, ordered by major and then by minor. A static range check
 * logs and rejects pairs outside the allowed ranges. The constructor never calls isValid, so
 * callers must validate before constructing.
 */
package com.fenbetia;

public final class CodePair implements Comparable<CodePair> {
    CodePair(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * A pair is valid when minor is 0–999 and major is 200–999 but not 800–899; (404, 0) passes,
     * while (850, 1) and (199, 0) fail.
     */
    public static boolean isValid(int major, int minor) {
        boolean ret = true;
        if (
                minor < 0 || minor > 999 ||
                major < 200 ||
                (major >= 800 && major < 900) ||
                major > 999
        ) {
            // The message string is built only when the logger reports that it will record it.
            if (LOG.isLoggable()) LOG.log(STRINGS[1] + major + STRINGS[0] + minor);
            ret = false;
        }
        return ret;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * For pairs inside isValid's ranges each difference stays below 1000, so the subtraction
     * cannot overflow; (404, 1) against (404, 3) gives -2.
     */
    public int compareTo(CodePair o) {
        int ret = major - o.major;
        if (ret == 0) {
            ret = minor - o.minor;
        }
        return ret;
    }

    private final int major;
    private final int minor;

    private static final Logger LOG;

    private static final String[] STRINGS;

    static {
        STRINGS = new String[] { decode(""), decode("") };
        LOG = Logger.forClass(CodePair.class);
    }

    // undoes the XOR obfuscation of a string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
