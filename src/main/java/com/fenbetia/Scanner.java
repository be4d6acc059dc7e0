package com.fenbetia;

import java.util.Collection;

/**
 * Contains and encapsulates scanning.
 */
public abstract class Scanner extends Debug {
    /** Used to create a scanner of the same class as this scanner. */
    protected abstract Scanner create(ConfigSource config);

    /** The listener for state changes. */
    private StateListener listener;

    /** Returns a new default scanner, or one created by the stored scanner. */
    public static Scanner getInstance(ConfigSource config) {
        return defaultInstance == null ? new DefaultScanner(config) : defaultInstance.create(config);
    }

    /** A scanner from which to create new ones. */
    private static Scanner defaultInstance = null;

    /** Always throws {@code UnsupportedOperationException}. */
    public static void setInstance(Scanner scanner) {
        throw new UnsupportedOperationException(message);
    }

    /** Message of the exception thrown by {@link #setInstance}. */
    private static final String message = decode("");

    Scanner() {}

    /**
     * Starts scanning.
     */
    public abstract void start();

    /**
     * Stops scanning.
     */
    public abstract void stop();

    /**
     * Returns the current list of discovered devices.
     * @return The list of discovered devices.
     */
    public abstract Collection<Device> getScanResults();

    /**
     * Dispatches only if there is no listener or the listener reports a
     * change in the current scan results.
     */
    @Override protected synchronized void dispatch() {
        if(listener == null || listener.updateStates(getScanResults())) {
            super.dispatch();
        }
    }

    /** Sets the StateListener for this Scanner. */
    public synchronized void setListener(StateListener l) {
        listener = l;
    }

    /**
     * Reverses the XOR obfuscation of a string constant.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 65;
                break;
            case 1:
                key = 76;
                break;
            case 2:
                key = 117;
                break;
            case 3:
                key = 117;
                break;
            default:
                key = 39;
                break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }

        return new String(chars).intern();
    }
}
