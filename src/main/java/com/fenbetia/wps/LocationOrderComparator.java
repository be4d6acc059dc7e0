package com.fenbetia.wps;

import java.util.Comparator;

/**
 * Compares {@link TimedLocation}s according to a lexicographic ordering: first by {@link TimedLocation#getAge age} and
 * then by {@link TimedLocation#getLatitude latitude}, {@link TimedLocation#getLongitude longitude},
 * {@link TimedLocation#getSatellites satellites}, {@link TimedLocation#getHPE horizontal precision},
 * {@link TimedLocation#hasAltitude altitude}, and {@link TimedLocation#hasSpeed speed}.
 */
final class LocationOrderComparator implements Comparator<TimedLocation>
{

    @Override
    public int compare(TimedLocation loc1, TimedLocation loc2)
    {
        if (loc1 == loc2) {
            return 0;
        }

        // null is less
        if (loc1 == null) {
            return -1;
        }

        // non-null is greater
        if (loc2 == null) {
            return 1;
        }

        // first compare based on age
        final int ageCompare = loc1.getAge().compareTo(loc2.getAge());
        if (ageCompare != 0) {
            return ageCompare;
        }

        // lexicographically compare the other fields

        // lower latitudes are smaller
        final int latCompare = Double.compare(loc1.getLatitude(), loc2.getLatitude());
        if (latCompare != 0) {
            return latCompare;
        }

        // lower longitudes are smaller
        final int lonCompare = Double.compare(loc1.getLongitude(), loc2.getLongitude());
        if (lonCompare != 0) {
            return lonCompare;
        }

        // fixes with fewer satellites are smaller
        final int satelliteCompare = (loc1.getSatellites() - loc2.getSatellites());
        if (satelliteCompare != 0) {
            return satelliteCompare;
        }

        // fixes with a lower HPE are smaller
        final int hpeCompare = (loc1.getHPE() - loc2.getHPE());
        if (hpeCompare != 0) {
            return hpeCompare;
        }

        // fixes without altitude are smaller
        if (loc1.hasAltitude() ^ loc2.hasAltitude()) {
            return loc1.hasAltitude() ? 1 : -1;
        } else {
            // lower altitudes are smaller
            final int altitudeCompare = Double.compare(loc1.getAltitude(), loc2.getAltitude());
            if (altitudeCompare != 0) {
                return altitudeCompare;
            }

            // fixes without speed are smaller
            if (loc1.hasSpeed() ^ loc2.hasSpeed()) {
                return loc1.hasSpeed() ? 1 : -1;
            } else {
                // lower speeds are smaller
                return Double.compare(loc1.getSpeed(), loc2.getSpeed());
            }
        }
    }

}
