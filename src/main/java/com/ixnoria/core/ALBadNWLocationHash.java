package com.ixnoria.core;

import android.location.Location;

import com.ixnoria.common.ALLog;

import java.util.HashMap;

// Hash to keep network source locations, keyed by latitude and accuracy, so that repeated fixes can be detected.
public class ALBadNWLocationHash {
    private static final String TAG = ALLocationListener.class.getSimpleName();

    private HashMap<String, Location> currentClusterHash = null;

    void init()
    {
    	currentClusterHash=new HashMap<String, Location>();
    }
    
    // returns true if currentLoc is good to use. Returns false if something looks bad and should discard the fix.
    boolean isGoodLocation(Location currentLoc)
    {
        boolean isGood = false;
        
        if ( currentClusterHash == null )
        {
            isGood = false;
        }
        else
        {
            String currentKey = Double.toString(currentLoc.getLatitude()) + ":" + Float.toString(currentLoc.getAccuracy());
            if ( currentClusterHash.containsKey(currentKey)==false )
            {
            	isGood = true;
            	currentClusterHash.put(currentKey, currentLoc);
            }
        }
        
        ALLog.debug(TAG, "isGood=" + Boolean.toString(isGood) + ":" + Double.toString(currentLoc.getLatitude()) + "," + Double.toString(currentLoc.getLongitude()) + ":" + Float.toString(currentLoc.getAccuracy()));

        return isGood;
    }

    void clear()
    {
        if ( currentClusterHash != null )
        {
        	currentClusterHash.clear();
            ALLog.debug(TAG, "hash clear");
        }
    }
}
