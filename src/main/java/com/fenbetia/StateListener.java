package com.fenbetia;

import java.util.Collection;

/** Told of the current devices of a {@link Scanner}. */
public interface StateListener {
    /** Returns whether a device changed to a state of interest. */
    boolean updateStates(Collection<Device> devices);
}
