package com.fenbetia;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A state change listener that only tracks certain state changes.
 */
public class StateTracker implements StateListener {
    /** The states that we track. */
    private final Set<State> trackedStates;

    /** A map that stores the most recently seen state for each device. */
    private final Map<Device, State> stateByDevice;

    /** Messages used for the exception and the log. */
    private static final String[] messages = {decode(""), decode(""), decode("")};

    /** The logger. */
    private static final Logger log = Logger.getLogger(StateTracker.class);

    /**
     * Creates a {@code StateTracker} that tracks all states.
     */
    public StateTracker() {
        this(EnumSet.allOf(State.class));
   }

    /**
     * Creates a {@code StateTracker} that tracks a subset of states.
     * @param states the states that should be tracked.
     * @exception IllegalArgumentException if {@code states} is {@code null}.
     */
    public StateTracker(EnumSet<State> states) {
        int flag = Device.traceFlag;
        stateByDevice = new HashMap<Device, State>();

        if(states == null) {
            throw new IllegalArgumentException(messages[2]);
        }
        else {
            trackedStates = states;
        }

        log.info(messages[1] + states);

        if (Debug.enabled) {
            flag++;
            Device.traceFlag = flag;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>Records the current state of every device and returns {@code true}
     * if at least one device changed to one of the tracked states, and
     * {@code false} otherwise.  A {@code null} collection clears the recorded
     * states.
     */
    @Override
    public boolean updateStates(Collection<Device> devices) {
        boolean foundStateChange = false;

        if(devices != null) {
            boolean logEnabled = log.isEnabled();

            for(Device device: devices) {
                State oldState = stateByDevice.get(device);
                State newState = device.getState();

                if(trackedStates.contains(newState) && newState != oldState) {
                    foundStateChange = true;

                    if(logEnabled) {
                        log.info(messages[0] + device);
                    }
                }

                stateByDevice.put(device, newState);
            }
        }
        else {
            stateByDevice.clear();
        }

        return foundStateChange;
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
                key = 108;
                break;
            case 1:
                key = 117;
                break;
            case 2:
                key = 7;
                break;
            case 3:
                key = 16;
                break;
            default:
                key = 101;
                break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }

        return new String(chars).intern();
    }
}
