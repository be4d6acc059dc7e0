/*
 * Permission check bound to an Android Context taken from the config source, used through
 * ContextBase's hasPermission and createInstance. The constructor casts the ConfigSource to
 * ContextHolder, so any other source fails with ClassCastException. hasPermission asks the Context
 * about two permission names and reports success if either is granted.
 */
package com.fenbetia;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker extends ContextBase {
    private final Context context;

    public PermissionChecker(ConfigSource configSource) {
        context = ((ContextHolder) configSource).getContext();
    }

    @Override
    protected ContextBase createInstance(ConfigSource configSource) {
        return new PermissionChecker(configSource);
    }

    @Override
    public boolean hasPermission() {
        // checkCallingOrSelfPermission covers both an IPC caller and this process; the second name
        // is checked only when the first is denied.
        return context.checkCallingOrSelfPermission(STRINGS[0]) == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission(STRINGS[1]) == PackageManager.PERMISSION_GRANTED;
    }

    private static final String[] STRINGS;

    static {
        STRINGS = new String[] { decode(""), decode("") };
    }

    // undoes the XOR obfuscation of a string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
