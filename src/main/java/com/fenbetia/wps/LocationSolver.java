package com.fenbetia.wps;

import com.fenbetia.AccelSample;
import com.fenbetia.LogState;
import com.fenbetia.Measurement;
import com.fenbetia.Pair;
import com.fenbetia.ScannedAccessPoint;

import java.util.Collection;
import java.util.List;

/**
 * This is an abstract component of a location solver, which calculates a location
 * from signal observations.
 */

abstract class LocationSolver {

    /**
     * clear any state that this solver maintains
     */
    public abstract void clear();

    /**
     * Calculate location from the given observations.
     *
     * @return the return code together with the calculated location
     */
    public abstract Pair<WPSReturnCode, LocationResult>
    calculateLocation(List<ScannedAccessPoint> accessPoints, 
            LocationCollection locationCollection, 
            Collection<Measurement> measurements, 
                Collection<CellRecord> cellRecords, 
                LocationResult initialLocation, 
                List<AccelSample> accelerometerSamples, 
                boolean accelSamples,
                LogState now);

    public abstract void injectLocation(LocationResult location);
    
}
