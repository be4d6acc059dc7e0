package com.fenbetia.wps;

import com.fenbetia.GeoMath;
import com.fenbetia.LocationFix;

/**
 * Keeps the state information for a WPSGeofence creation and it is also a WPSGeofenceHandle.
 */
class GeofenceTracker extends WPSGeoFence.Handle {
    private final static String TO_STRING_PREFIX;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 4;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 56;
                    break;
            }
            chars[i] = (char) (mask ^ chars[i]);
            i++;
        } while (i < chars.length);
        TO_STRING_PREFIX = new String(chars).intern();
    }

    private final transient WPSGeoFence fence;
    private final transient GeoFenceCallback callback;
    private transient boolean triggered;
    private transient long timeToReach;

    /**
     * 
     * @param overlapDist overlapping distance between the current position and the fence
     *               The overlapping distance is not positive if there is no overlapping
     * @param fenceRadius radius of the fence
     * @param hpe current HPE
     * @return whether the overlap area reaches the required share of the HPE area
     */
    private static boolean isWithinOverlap(double overlapDist, int fenceRadius, int hpe) {
        int accuracy = 2 * hpe;
        int size = Math.min(2 * fenceRadius, accuracy);
        double overlapDistOverSize = Math.min(overlapDist, size);
        double overlapArea = overlapDistOverSize * size;

        /*
        * minimum overlap area required, as a percentage of the HPE square
        */
        double overlap = (long)accuracy * accuracy * GeofenceSettings.getGeofenceOverlapThreshold();
        return overlapArea * 100 >= overlap;
    }

    private GeofenceTracker(WPSGeoFence fence, GeoFenceCallback callback) {
        this.fence = fence;
        this.callback = callback;
        triggered = true;
        timeToReach = 0;
    }

    public static synchronized GeofenceTracker newInstance(WPSGeoFence fence, GeoFenceCallback callback) {
        return new GeofenceTracker(fence, callback);
    }

    public GeoFenceCallback getCallback() {
        return callback;
    }

    public WPSGeoFence getGeofence() {
        return fence;
    }

    public long getTimeToReach() {
        return timeToReach;
    }

    public boolean isTriggered() {
        return triggered;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + fence + "";
    }

    /**
     * If we have a new location, then we update the geofence information.
     *
     * @param gpsLoc the new location
     */
    public void updateLocation(LocationFix gpsLoc) {
        double centerDist = GeoMath.distance(fence.getLatitude(), fence.getLongitude(),
                                      gpsLoc.getLatitude(), gpsLoc.getLongitude());

        // distance from the fence edge to the location, negative when the location is inside the fence
        double overlapDistEnterFence = centerDist - fence.getRadius();

        // overlap between the fence and the HPE circle of the location, not positive when they don't overlap
        double overlapDistLeaveFence = fence.getRadius() + gpsLoc.getHPE() - centerDist;

        boolean isLeave = WPSGeoFence.Type.WPS_GEOFENCE_LEAVE.equals(fence.getType());

        if (overlapDistLeaveFence <= 0) {
            // no overlap at all: an enter fence is not triggered, a leave fence is
            triggered = isLeave;

            if (Location.flowGuard == 0) {
                // the time to reach is the remaining distance / maxAvgSpeed, capped at the max travel time
                double timeToReachInSec = ((isLeave ? -overlapDistEnterFence : overlapDistEnterFence)
                        - gpsLoc.getHPE()) / GeofenceSettings.getGeofenceMaxAvgSpeed();
                timeToReach = (long)Math.min(timeToReachInSec, GeofenceSettings.getGeofenceMaxTravelTime());
                return;
            }
        }

        /* a precise location triggers when it lies inside the fence,
           otherwise its HPE circle has to overlap the fence enough
         */
        if ((gpsLoc.isPrecise() && overlapDistEnterFence <= 0) ||
            (!gpsLoc.isPrecise() && isWithinOverlap(overlapDistLeaveFence, fence.getRadius(),
                                              gpsLoc.getHPE()))) {
            triggered = !isLeave;
        }

        // the time to reach is the fence distance / maxAvgSpeed
        double timeToReachInSec = (isLeave? -overlapDistEnterFence : overlapDistEnterFence) - gpsLoc.getHPE();
        timeToReachInSec /= GeofenceSettings.getGeofenceMaxAvgSpeed();

        // Make sure timeToReach is not infinite
        timeToReach = (long)Math.min(timeToReachInSec, GeofenceSettings.getGeofenceMaxTravelTime());
    }
}
