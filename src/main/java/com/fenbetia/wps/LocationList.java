package com.fenbetia.wps;

import java.util.ArrayList;

/**
 * A list of {@link BeaconPosition}s.
 */
class LocationList extends ArrayList<BeaconPosition> implements LocationContainer
{

    LocationList()
    {
    }

}
