/*
 * Reads the battery charge as a percentage and keeps it current. Registering the receiver for
 * ACTION_BATTERY_CHANGED returns the last sticky broadcast, which seeds batteryLevel at once. The
 * inner receiver then overwrites batteryLevel on each later broadcast until unregister is called.
 */
package com.ixnoria.core.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class ALBatteryMonitor {
	private static final String TAG = ALBatteryMonitor.class.getSimpleName();
	
	private Context mContext;
	
	/**
	 * Stays -1 until a reading succeeds; getLastBatteryLevel retries registration while it is
	 * negative.
	 */
	public int batteryLevel = -1;
	
	private Intent batteryIntent;
	
	private ALBatteryBroadcastReceiver receiver;
	
	public ALBatteryMonitor(Context context) {
		mContext = context;
		receiver = new ALBatteryBroadcastReceiver();
		batteryLevel = registerBatteryListener();
		
	}

	public int getLastBatteryLevel() {
		if (batteryLevel < 0) {
			batteryLevel = registerBatteryListener();
		}
		return batteryLevel;
	}

	public void unregister() {
		mContext.unregisterReceiver(receiver);
	}
    
    private int registerBatteryListener() {
    	int level = -1;
    	
    	try {
    		batteryIntent = mContext.registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    		if (batteryIntent != null) {
    			// Float division keeps the fraction before rounding, e.g. level 3 of scale 4 gives
    			// round(75.0) = 75.
    			level = Math.round(100f * batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
    					/ batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    		}
    	} catch (Exception e) {
    		
    	}
    	
    	return level;
	}
	
	private class ALBatteryBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent batteryIntent) {
		    if (batteryIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
		        int rawlevel = batteryIntent.getIntExtra("level", -1);
		        int scale = batteryIntent.getIntExtra("scale", -1);
		        float level = (float)rawlevel / (float)scale;
		        
		        batteryLevel = Math.round(level * 100);
		    }		    
		}
		
	}
}
