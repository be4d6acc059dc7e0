package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;
import com.fenbetia.WcdmaCellIdentity;

/**
 * Provides position estimates.
 */
public interface PositionProvider
{

    /**
     * 
     * @return the position of the device.
     * @throws PositionException in case of error.
     */
    public LocationInfo getPosition(SourceId fromAfar, PositionOptions options) throws PositionException;

    /**
     * 
     * @return a position paired with an integer value.
     * @throws PositionException in case of error.
     */
    public Pair<LocationInfo, Integer> getPositionConfidences(SourceId fromAfar, PositionOptions options)
            throws PositionException;

    /**
     * 
     * @return the position of a beacon.
     * @throws PositionException in case of error.
     */
    public BeaconPosition getPositionFromBeacon(WcdmaCellIdentity cellIdentity, PositionOptions options)
            throws PositionException;

    public LocationInfo getFallbackPosition(final SourceId fromAfar, PositionOptions options) throws PositionException;
}
