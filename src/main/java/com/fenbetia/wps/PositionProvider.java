package com.fenbetia.wps;

import com.fenbetia.Pair;

/**
 * Provides position estimates.
 */
public interface PositionProvider<S, B, P>
{

    /**
     * 
     * @return the position of the device.
     * @throws PositionException in case of error.
     */
    public P getPosition(S source, BitReader reader) throws PositionException;

    /**
     * 
     * @return a position paired with an integer value.
     * @throws PositionException in case of error.
     */
    public Pair<P, Integer> getPositionConfidences(S source, BitReader reader)
            throws PositionException;

    /**
     * 
     * @return the position of a beacon.
     * @throws PositionException in case of error.
     */
    public BeaconPosition getPositionFromBeacon(B beacon, BitReader reader)
            throws PositionException;

    public P getFallbackPosition(final S source, BitReader reader) throws PositionException;
}
