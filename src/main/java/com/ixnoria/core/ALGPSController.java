/*
 * Decides, on each call to checkAndSwitch, which GPS power state the service should be in. It
 * combines recently buffered location samples, the last known GPS fix, and the motion, Wi-Fi,
 * network-location and cell flags held in ALFlags. Each call reads the current state from
 * ALCoreService and, for the GPS-active states, analyzes the stored samples first. It then runs a
 * priority-ordered list of checks for that state. The first check that fires announces the new
 * state through the service, records reason and action codes with ALStateTracker, and returns.
 * Instance counters carry evidence from one call to the next, so the same instance must be reused
 * for its delays and limits to build up, and a static centroid computed in the OFF state is
 * exposed through static accessors.
 */
package com.ixnoria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.data.ALBufferRow;
import com.ixnoria.core.data.ALGeoPoint;
import com.ixnoria.core.data.ALStateTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ALGPSController {
    
    private static final String TAG = ALGPSController.class.getSimpleName();
    
    /**
     * These references are taken from the service once, in the constructor, and are not refreshed
     * afterwards.
     */
    protected SharedPreferences prefs;
    protected Context mContext;
    protected ALDbHelper dbHelper;
    protected LocationManager locationManager;
    protected ALCoreService service;
    /**
     * Counts analysis passes whose high-speed ratio came back negative. In ON/ON2 or WAKEUP, once
     * it exceeds NO_DATA_GPS_OFF_LIMIT it is reset to 0 and may lead to GPS being switched off.
     */
    protected int noDataCount = 0;
    /**
     * Counts low-ratio checks in ON/ON2 that have postponed switching off so far. In this class it
     * is reset only when a call starts with the state OFF, not when the ratio rises again.
     */
    protected int offPostponeCount = 0;
    /**
     * Counts ON/ON2 checks in a row that saw stay-still or a Wi-Fi entrance. It is reset to 0 by
     * any check that sees neither, and when a call starts in OFF.
     */
    protected int sensorPostponeCount = 0;
    /**
     * Updated only when checkAndSwitch runs to its last line; every early return leaves the
     * previous value in place.
     */
    protected int lastGPSState = ALConstant.GPS_STATE_ON; //last state;
    /**
     * Unlike the other counters, the OFF reset does not clear this one. Only a call that sees
     * stay-still, likely driving or missing motion callbacks sets it back to 0.
     */
    private int nonStopWalkingCount = 0; //compute how many times continuously walking
    
    /**
     * Static, so all instances share it. Every centroid check in the OFF state overwrites it, with
     * null when no centroid could be computed.
     */
    private static ALGeoPoint recentCentroid = null;
    
    /**
     * The service must already have its context, database helper and location manager ready,
     * because they are read only once, here.
     */
    public ALGPSController(ALCoreService service) {
        mContext = service.mContext;
        this.service = service;
        dbHelper = service.getDBHelper();
        locationManager = service.getLocationManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
    
    /**
     * Static accessors for the centroid last computed while GPS was off; a value set here is
     * replaced by the next centroid check.
     */
    public static void setRecentCentroid(ALGeoPoint centroid){
    	recentCentroid = centroid;
    }
    
    public static ALGeoPoint getRecentCentroid(){
    	return recentCentroid;
    }
    
    /**
     * Returns the speed of the provider's last known fix, or -1 in three cases: there is no fix,
     * the service's speed timestamp is DATA_EXPIRE_TIME or more old, or the fix accuracy is not
     * below VALID_GPS_DATA_ACCURACY_DRIVING. Callers rely on -1 failing every positive speed
     * threshold.
     */
    private float getCurrentSpeed(String provider) {
        float currentSpeed = -1;
        Location lastLoc = service.gracefulGetLastKnownLocation(provider);
        if (lastLoc != null) {
            // Freshness is judged by the service's own speed-data timestamp, not by the time
            // stored in the Location object.
            long dataTime = service.getLastGPSDataTimeCurrentSpeed();
            long now = System.currentTimeMillis();
            float accuracy = lastLoc.getAccuracy();
            // Both tests are strict, so an accuracy exactly equal to the driving threshold already
            // makes the reading unusable.
            if (now - dataTime < ALConfig.DATA_EXPIRE_TIME && accuracy < ALConfig.VALID_GPS_DATA_ACCURACY_DRIVING) {
                currentSpeed = lastLoc.getSpeed();
                ALLog.debug(TAG, "Current speed: " + currentSpeed + ", time@" + dataTime + "/" + now +
                        ", a=" + accuracy);
            } else {
                ALLog.debug(TAG, "Current speed timestamp expired");
            }
        }
        return currentSpeed;
    }
    
    /**
     * Checks the current GPS state against the recent data and sensor flags
     * and switches the GPS state when needed.
     * States: 10 off, 15 off while driving, 18 walking, 20 wake, 25 on2, 30 on, 32 hot.
     */
    public void checkAndSwitch() {
        
        // These switches and thresholds are local constants of each call, so changing one here
        // changes the policy for every state.
        boolean enableCheckAccuracy = false;
        boolean enableNoDataCheck = true; //check if the collected past speed data are "no data" type

        boolean enableDetectStayStill = true;
        boolean enableCheckCentroid = true;
        
        boolean enableCheckCurrentSpeed = true;
        // Compared with Location.getSpeed(), which is in meters per second, so this limit means 2
        // m/s.
        int currentSpeedOffLimit = 2;
        
        boolean checkSpeed;
        // A ratio at or below 0.1 counts as low. A ratio at or above 0.3 turns GPS on from WAKEUP.
        // Values between the two leave the ratio undecided.
        float highSpeedRatioOffLimit = 0.1f; 
        float highSpeedRatioOnLimit = 0.3f;
        float avgAccuracy = 0; //average gps accuracy
        
        // How many seconds of speed readings to include in the analysis
        int gpsAnalyzePeriod = 600;
        
        int accuracyAnalyzePeriod = 240; //sliding window...
        // Both radii are in meters, the unit of Location.getAccuracy(). An average above 45 is low
        // accuracy, one below 15 is high accuracy.
        int lowAccuracyOffRadius = 45;
        int highAccuracyOnRadius = 15;
        // Caps the window used for the OFF-state centroid, so no more than 600 seconds of samples
        // are read however long GPS has been off.
        int centroidSampleTime = 600;//seconds
        
        int centroidDistanceLimit = 500; //centroid moved for distance limit(meters)
        

        // The state is read before turnOffGPSWhenNotNeeded runs. The rest of this pass therefore
        // decides on that earlier value, even if the call changes the state.
        int gpsState = ALCoreService.getGPSState();
        service.turnOffGPSWhenNotNeeded();
        
        // One timestamp serves most comparisons in this pass. The OFF branch and the WAKEUP fix
        // check call System.currentTimeMillis() again.
        long now = System.currentTimeMillis();
        // Reset the counters while GPS is off
        if (gpsState == ALConstant.GPS_STATE_OFF) {
            // nonStopWalkingCount is left out of this reset on purpose of the code shown: only the
            // motion flags clear it.
            noDataCount = 0;
            offPostponeCount = 0;
            sensorPostponeCount = 0;
        }
        
        // If GPS has been hot for more than 60 seconds, just turn it off
        if (gpsState == ALConstant.GPS_STATE_HOT && (now - service.lastGPSHotTime > ALConfig.SHC_GPS_HOT_TIME)) {
            // This exit returns before any ALStateTracker update, so nothing is recorded for a
            // pass that ends the hot period.
            ALLog.debug(TAG, "force stop GPS hot time");
            service.announceGPSState(ALConstant.GPS_STATE_OFF);
            return;
        }
        
        // Only the analysis block and the ON/ON2 and WAKEUP branches overwrite these defaults.
        // States that skip them see a ratio of 0 and a speed of 0.
        checkSpeed = true;
        float roundedRatio = 0f;
        float highSpeedRatio = 0;
        int stayTime = 0;
        int totalTime = 0;
        float currentSpeed = 0;

        // cannotGetGPSFix means no GPS data for longer than noDataTimeLimit. noFixAndBackToOn
        // means none for longer than GPS_NO_DATA_BACK_TO_ON; it blocks ON from moving to ON2 and
        // sends ON2 back to ON.
        boolean cannotGetGPSFix = false;
        boolean noFixAndBackToOn = false;
        
        // The without-motion limit replaces the default when the device is still, or when the
        // current Wi-Fi list is not empty.
        long noDataTimeLimit = ALConfig.GPS_NO_DATA_TIME_LIMIT_WITH_MOTION;
        //if user stays still, limit to 3 mins
        if(ALFlags.MOTION_STAY_STILL.get() || (!ALFlags.CURRENT_WIFI_EMPTY.get())){
            noDataTimeLimit = ALConfig.GPS_NO_DATA_TIME_LIMIT_WITHOUT_MOTION; 
        }

        /* Analyze the recent data while GPS is on, walking or waking */
        if (gpsState == ALConstant.GPS_STATE_ON || gpsState == ALConstant.GPS_STATE_ON2 || gpsState == ALConstant.GPS_STATE_WALK || gpsState == ALConstant.GPS_STATE_WAKEUP) {

            // If the past few data were from a driving state, immediately take a break 
            if (ALFlags.GO_DRIVING_COUNT >= ALConfig.GO_DRIVING_COUNT_THRESHOLD){ 
                // Checked before any samples are read. A driving count at or above the threshold
                // sends ON, ON2, WALK or WAKEUP straight to OFF2 and skips every later check.
                ALLog.debug(TAG, "go driving directly");
                service.announceGPSState(ALConstant.GPS_STATE_OFF2);
                ALStateTracker.updateReasonAndAction(gpsState, 1, 16);
                
                ALStateTracker.finish();
                return;
            }
            
            // Reads the last gpsAnalyzePeriod seconds (600) of buffered samples. The ratio and the
            // debug times both come from this one list.
            ArrayList<ALBufferRow> recentData = dbHelper
                    .getDataSamples(gpsAnalyzePeriod, true);

            HashMap<String, Integer> debugInfo = new HashMap<String, Integer>();
            // A negative ratio is treated below as a pass with no data. The ON/ON2 and WAKEUP
            // decisions compare the ratio against the 0.1 and 0.3 bounds.
            highSpeedRatio = ALAnalyzer.computeRecentHighSpeedRatio(1,
                    recentData, service, debugInfo);
            // Rounds to three decimals for log text only: 0.12345 becomes round(123.45) / 1000.0,
            // which is 0.123.
            roundedRatio = (float) (Math.round(1000.0 * highSpeedRatio) / 1000.0);
            // Both highSpeedTime and totalTime must be present in debugInfo after the call,
            // because unboxing a missing entry into an int throws NullPointerException.
            stayTime = debugInfo.get("highSpeedTime");
            totalTime = debugInfo.get("totalTime");

             
            if (highSpeedRatio < 0 && gpsState != ALConstant.GPS_STATE_OFF) {
                // The count keeps growing across calls. It is cleared only when ON/ON2 or WAKEUP
                // acts on the limit, or when a call starts in OFF.
                noDataCount++;
                ALLog.debug(TAG, "no data... count=" + noDataCount
                        + ", gpsState=" + gpsState);
            }

            // Averages the stored accuracy over the last accuracyAnalyzePeriod seconds (240). Only
            // the ON/ON2 and WAKEUP accuracy checks use the result.
            avgAccuracy = ALAnalyzer.avgRecentGPSAccuracy(
                    accuracyAnalyzePeriod, dbHelper);
            // An average that cannot be computed (0 without samples, or NaN) is replaced by the
            // accuracy of the last GPS fix if that fix is within ALARM_TIMER_INTERVAL; otherwise
            // it becomes -1. The accuracy tests later require a value above 0, so -1 skips them.
            if (Float.isNaN(avgAccuracy) || avgAccuracy <= 0) {
                Location location = service
                        .gracefulGetLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null
                        && (now - service.getLastGPSDataTime() <= ALConfig.ALARM_TIMER_INTERVAL))
                    avgAccuracy = location.getAccuracy();
                else
                    avgAccuracy = -1.0f;
            }

            ALLog.debug(TAG, "GPS average accuracy: " + avgAccuracy
                    + "m in the past " + accuracyAnalyzePeriod + " seconds");
             

        }
          
        // Count how many checks in a row the user keeps moving without
        // driving; after enough of them, switch to the walking state.
        if (!ALFlags.MOTION_STAY_STILL.get() && !ALFlags.HIGH_PROB_DRIVING.get() && !ALFlags.MOTION_NO_CALLBACK.get()) {
            // Counts every call, in any GPS state, where motion is reported, driving is not likely
            // and motion callbacks arrive. The seventh such call in a row (7 > 6) moves ON, ON2 or
            // WAKEUP to WALK and skips the per-state checks below. The count is not reset by that
            // switch, so it keeps growing while in WALK.
            nonStopWalkingCount++;
            if (nonStopWalkingCount > 6 && (gpsState == ALConstant.GPS_STATE_ON || gpsState == ALConstant.GPS_STATE_ON2 || gpsState == ALConstant.GPS_STATE_WAKEUP)) {
            	ALLog.debug(TAG, "go walking directly");
                service.announceGPSState(ALConstant.GPS_STATE_WALK);
                ALStateTracker.updateReasonAndAction(gpsState, 32, 64);
                
				ALStateTracker.finish();
                return;
            }
        }else { 
            // Any one of the three flags ends the streak, so a single still reading restarts the
            // count of seven from zero.
            nonStopWalkingCount = 0;
            // WALK has no state branch further down. Apart from the driving-count exit above, this
            // is where WALK is left, always to ON.
            if (gpsState == ALConstant.GPS_STATE_WALK) {
                ALLog.debug(TAG, "walking back to on");
                service.announceGPSState(ALConstant.GPS_STATE_ON);
                ALStateTracker.updateReasonAndAction(gpsState, 32, 1);
                
				ALStateTracker.finish();
                return;
            }
        }

        ALLog.debug(TAG, "Checking ... [CURRENT GPS STATE]" + gpsState);

        // ////////////////////////////////////////////////////////////////

        // If the current GPS status is OFF2 (driving), bring GPS back on
        // once the motion is no longer smooth
        if (gpsState == ALConstant.GPS_STATE_OFF2) {
            // OFF2 ignores the speed and the samples. It returns to ON as soon as motion is not
            // smooth or MOTION_ALL_ZERO is set, and otherwise stays in OFF2.
            boolean gpsBackOn = false;
            if (!ALFlags.MOTION_MOVE_SMOOTHLY.get() || ALFlags.MOTION_ALL_ZERO.get()) {
                ALStateTracker.updateReasonAndAction(gpsState, 512, 0);
                gpsBackOn = true;
            }

            if (gpsBackOn) {
                ALLog.debug(TAG, "Off2 ==> On, s=" + currentSpeed);
                service.announceGPSState(ALConstant.GPS_STATE_ON);
                ALLog.debug(TAG, "Not move smoothly, GPS back to work.");
                ALStateTracker.updateReasonAndAction(gpsState, 0, 1);
                ALStateTracker.finish();
                // Only this OFF2 exit hands now to the service's setLastGPSDateTime before
                // returning.
                service.setLastGPSDateTime(now);
                return;
            }

            ALLog.debug(TAG, "Stay in off2, s=" + currentSpeed);
            ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
        }
        // If the current GPS status is ON or ON2
        else if (gpsState == ALConstant.GPS_STATE_ON || gpsState == ALConstant.GPS_STATE_ON2) {
            // All flags below are computed first, and some counters change while they are
            // computed. offPostponeCount, sensorPostponeCount and noDataCount are updated even
            // when an earlier exit such as OFF2 wins.
            long lastGPSTime = service.getLastGPSDataTime();
            long lastGPSOnTime = service.getLastGPSOnTime();

            // If there was no GPS data in the past 1 min, GPS can't get a lock
            if ((now - lastGPSTime) > ALConfig.GPS_NO_DATA_BACK_TO_ON) {
                noFixAndBackToOn = true;
            }

            // If there was no GPS data in the past 1.5 min, GPS timed out
            boolean gpsOnTimeOut = false;
            // Like the two neighbouring tests, this measures the time since the last GPS data, not
            // the time since GPS was switched on.
            if ((now - lastGPSTime) > ALConfig.MAX_GPS_ON_TIME) {
                gpsOnTimeOut = true;
            }

            // if current time - lastGPSTime is very long, it means gps has been
            // forbiden to run
            if ((now - lastGPSTime) > noDataTimeLimit) {
                cannotGetGPSFix = true;
            }

            // Stays -1 when the fix is missing, stale or too inaccurate, so every speed test below
            // fails in that case.
            currentSpeed = getCurrentSpeed(android.location.LocationManager.GPS_PROVIDER);

            
            boolean gpsoff2 = false;
            boolean ismotionnodata = ALFlags.MOTION_NO_CALLBACK.get();
            // Driving needs both a speed above CURRENT_SPEED_DRIVING and working motion callbacks.
            // Without callbacks, a high speed alone cannot send GPS to OFF2.
            if (currentSpeed > ALConfig.CURRENT_SPEED_DRIVING && !ismotionnodata) {
                ALStateTracker.updateReasonAndAction(gpsState, 1, 0);
                gpsoff2 = true;
            }

            boolean backToOn2FromOn = false;
            // Three conditions must all hold: recent GPS data, a speed strictly between 0 and 5
            // m/s, and at least ALARM_TIMER_INTERVAL since GPS was last switched on. A stationary
            // fix (0) or an unusable one (-1) never qualifies.
            if (!noFixAndBackToOn && (currentSpeed > 0 && currentSpeed < 5.0f)
                    && ((now - lastGPSOnTime) >= (ALConfig.ALARM_TIMER_INTERVAL))) {

                backToOn2FromOn = true;
            }
            

            boolean isCurrentSpeedHigh = false;
            // A speed of 2 m/s or more does not change the state. It only keeps the current state,
            // ahead of the no-data, ratio and stay-still exits.
            if (currentSpeed >= currentSpeedOffLimit) {
                isCurrentSpeedHigh = true;
                ALStateTracker.updateReasonAndAction(gpsState, 1, 0);
            }

             
            // If no data has been seen more than ten times, just switch off the
            // GPS
            boolean noDataLimitReached = false;
            // The test is strict: with a limit of N, pass N+1 reaches it. The counter is cleared
            // here, before the exit order is applied, so it restarts even when another exit wins
            // this pass.
            if (noDataCount > ALConfig.NO_DATA_GPS_OFF_LIMIT) {
                noDataLimitReached = true;
                ALStateTracker.updateReasonAndAction(gpsState, 2, 0);
                noDataCount = 0;
            }

            // If the GPS accuracy is too low, just switch off
            boolean isLowGPSAccuracy = false;
            // NaN, zero or the -1 fallback skip the test. For example, an average of 50 m exceeds
            // the 45 m radius and sets the flag.
            if (!Float.isNaN(avgAccuracy) && avgAccuracy > 0) {
                if (avgAccuracy > lowAccuracyOffRadius){
                    isLowGPSAccuracy = true;
                    ALStateTracker.updateReasonAndAction(gpsState, 4, 0);
                }
            }

            // If the ratio of high speed readings was not adequate, turn 
            // GPS off
            boolean highSpeedRatioLimitReached = false;
            boolean highSpeedRatioNotEnoughCount = false;
             
            // A ratio in [0, 0.1] postpones the switch-off until offPostponeCount reaches
            // SPEED_GPS_TURN_OFF_DELAY_LIMIT. With a limit of 3, the first three low checks only
            // count up to 3, and the fourth sets highSpeedRatioLimitReached. A negative ratio
            // counts toward neither.
            if (highSpeedRatio >= 0 && highSpeedRatio <= highSpeedRatioOffLimit) {
                
                if (offPostponeCount < ALConfig.SPEED_GPS_TURN_OFF_DELAY_LIMIT) {
                    highSpeedRatioNotEnoughCount = true;
                    offPostponeCount++;
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 8, 0);
                    
                } else {
                	highSpeedRatioLimitReached = true;
                    
                	ALStateTracker.updateReasonAndAction(gpsState, 8, 0);
                }
            }
              
            boolean stayStillLimitReached = false;
            boolean isStayStill = ALFlags.MOTION_STAY_STILL.get();
            boolean wifiIncreased = ALFlags.WIFI_ENTRANCE.get();
             
            // Stay-still and a Wi-Fi entrance both count as evidence that the device stays. With a
            // limit of L, the first L such calls only count up, and call L+1 sets
            // stayStillLimitReached.
            if (!isStayStill && !wifiIncreased) { //move
                sensorPostponeCount = 0;
            } else { 
                if (sensorPostponeCount >= ALConfig.SENSOR_GPS_TURN_OFF_DELAY_LIMIT) {
                    stayStillLimitReached = true;
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 32, 0);
                    ALStateTracker.updateReasonAndAction(gpsState, 16, 0);
                } else {
                    sensorPostponeCount++;
                } 
            }

            // The order of the exits sets their priority. Driving comes first, then the missing
            // fix, the data timeout, current speed, no-data, accuracy, ratio, stay-still and
            // finally the ON/ON2 moves. Reordering these blocks changes which state wins when
            // several flags are set.
            if (gpsoff2) {
                ALLog.debug(TAG, "On ==> Off2, s=" + currentSpeed);
                service.announceGPSState(ALConstant.GPS_STATE_OFF2);
                ALLog.debug(TAG, "Move smoothly, GPS take a break.");
                ALStateTracker.updateReasonAndAction(gpsState, 0, 16);
                
				ALStateTracker.finish();
                
                return;
            }
            
            if (cannotGetGPSFix) {
            	ALStateTracker.updateReasonAndAction(gpsState, 1024, 2);
				ALStateTracker.finish();
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "GPS no callback. Terminate GPS.");
                return;
            }
            
            if (gpsOnTimeOut) {
            	ALStateTracker.updateReasonAndAction(gpsState, 4096, 2);
				ALStateTracker.finish();
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "GPS timeout. Turn off GPS.");
                return;
            }

            // This exit keeps the state, so a device moving at 2 m/s or more keeps GPS on even
            // while the no-data, ratio or stay-still evidence has reached its limit.
            if (enableCheckCurrentSpeed && isCurrentSpeedHigh) {
                ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
				ALStateTracker.finish();
                return;
            }
            
            if (enableNoDataCheck && noDataLimitReached) {
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "No GPS data. Shut down GPS.");
                ALLog.debug(TAG, "[ON]=>[Off] No Data count: " + noDataCount);
                
                ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
				ALStateTracker.finish();
                return;
            }

            if (enableCheckAccuracy && isLowGPSAccuracy) {
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "Low GPS accuracy. Shut down GPS.");
                ALLog.debug(TAG, "[ON]=>[Off] low accuracy: " + avgAccuracy);
                
                ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
				ALStateTracker.finish();
                return;
            }

            // Only ON acts on the ratio. In ON2 the postpone counter still grows above but never
            // causes an exit here. Both operands are plain booleans, so & gives the same result as
            // &&.
            if ((gpsState == ALConstant.GPS_STATE_ON) & (checkSpeed)) {
                // While the switch-off is still postponed, the state is kept and the stay-still
                // and ON/ON2 move checks are skipped for this pass.
                if (highSpeedRatioNotEnoughCount) {
                    ALLog.debug(TAG, "[ON]=>[Off]checkSpeed ratio=" + highSpeedRatio + "|offPostponeCount="
                            + offPostponeCount);
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
					ALStateTracker.finish();
                    return;
                } else if (highSpeedRatioLimitReached) {
                    service.announceGPSState(ALConstant.GPS_STATE_OFF);
                    ALLog.debug(TAG, "Speed ratio terminate GPS");
                    ALLog.debug(TAG, "[ON]=>[Off]checkSpeed ratio=" + highSpeedRatio + "|offPostponeCount="
                            + offPostponeCount);
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
					ALStateTracker.finish();
                    return;
                }
            }

            if (enableDetectStayStill) {
                if (stayStillLimitReached) {
                    service.announceGPSState(ALConstant.GPS_STATE_OFF);
                    ALLog.debug(TAG, "Wifi and sensor Shutdown GPS");
                    ALLog.debug(TAG, "[ON]Wifi and sensor shutdown GPS");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
					ALStateTracker.finish();
                    return;
                }
            }

            // ON2 returns to ON once no GPS data has arrived for longer than
            // GPS_NO_DATA_BACK_TO_ON.
            if (gpsState == ALConstant.GPS_STATE_ON2 && noFixAndBackToOn) {
                ALStateTracker.updateReasonAndAction(gpsState, 1024, 1);
				ALStateTracker.finish();
                service.announceGPSState(ALConstant.GPS_STATE_ON);
                ALLog.debug(TAG, "GPS back to on from on2.");
                return;
            }
            
            if (gpsState == ALConstant.GPS_STATE_ON && backToOn2FromOn) {
                ALStateTracker.updateReasonAndAction(gpsState, 1024, 32);
				ALStateTracker.finish();
                service.announceGPSState(ALConstant.GPS_STATE_ON2);
                ALLog.debug(TAG, "GPS goes to on2.");
                return;
            }

            // No exit fired, so the tracker records that the state is kept.
            ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
        }
        // ////////////////////////////////////////////////////////////////
        // If the current GPS status is OFF, then first check if the wifi has
        // decreased and then check if User is walking
        else if (gpsState == ALConstant.GPS_STATE_OFF) {
            // Seconds since GPS was last switched off, capped at centroidSampleTime. GPS off for
            // 900 s gives 600; off for 120 s gives 120.
            int currTime = (int) (System.currentTimeMillis() / 1000);
            int lastGPSOffTime = (int) (service.getLastGPSOffTime() / 1000);
            int gpsOffGap = currTime - lastGPSOffTime;
            if (gpsOffGap > centroidSampleTime) {
                gpsOffGap = centroidSampleTime;
            }

            // Only the Wi-Fi and network-location wake-ups write forcewake_time. commit() writes
            // it synchronously before the method returns.
            SharedPreferences.Editor editor = prefs.edit();
            
            boolean ismovesmoothly = false;
            boolean wifiDecreased = ALFlags.WIFI_EXIT.get();
            boolean isStayStill = ALFlags.MOTION_STAY_STILL.get();
           // This is checked first, before the network and cell flags are consumed below, so a
           // Wi-Fi-triggered wake leaves those flags set for a later pass.
           if (enableDetectStayStill && wifiDecreased 
                        && !isStayStill) {
                service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
                // Add force look time limit
                editor.putLong("forcewake_time", System.currentTimeMillis() + ALConfig.FORCE_WAKE_TIME_WIFI);
                editor.commit();
                ALLog.debug(TAG, "Wifi decreased and detect motion, Wake up GPS");
                ALLog.debug(TAG,"[OFF]=>[Wake]Wifi decreased and detect motion");
                
                ALStateTracker.updateReasonAndAction(gpsState, 16, 4);
                ALStateTracker.updateReasonAndAction(gpsState, 32, 4);                
				ALStateTracker.finish();
                return;
            }
             
            boolean newnetworklocfound = false;
            boolean cellid_changed = false;
            
            // Both flags are read and then cleared, so this pass consumes any change it sees,
            // whether or not a wake-up follows.
            newnetworklocfound = ALFlags.NETWORK_LOCATION_CHANGED.get();
            cellid_changed = ALFlags.CELLID_CHANGED.get();
            ALFlags.NETWORK_LOCATION_CHANGED.set(false);
            ALFlags.CELLID_CHANGED.set(false);
            
            if (enableDetectStayStill && newnetworklocfound 
                        && !isStayStill) {
                service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
                // Add force look time limit
                editor.putLong("forcewake_time", System.currentTimeMillis() + ALConfig.FORCE_WAKE_TIME_NW_LOC);
                editor.commit();
                ALLog.debug(TAG, "New network location and detect motion, wake up GPS.");
                ALLog.debug(TAG,"[OFF]=>[Wake]Network Loc Changed and detect motion");
                
                ALStateTracker.updateReasonAndAction(gpsState, 32, 4);
                ALStateTracker.updateReasonAndAction(gpsState, 128, 4);
				ALStateTracker.finish();
                return;
            }
            
            // This is reached only when the first Wi-Fi check failed. With both flags set here,
            // the device must be still, and the Wi-Fi exit takes the place of motion.
            if (newnetworklocfound && wifiDecreased) {
                service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
                // Add force look time limit
                editor.putLong("forcewake_time", System.currentTimeMillis() + ALConfig.FORCE_WAKE_TIME_NW_LOC);
                editor.commit();
                ALLog.debug(TAG, "New network location and wifi decreased, wake up GPS.");
                ALLog.debug(TAG,"[OFF]=>[Wake]Network Loc Changed and wifi decreased");
                
                ALStateTracker.updateReasonAndAction(gpsState, 16, 4);
                ALStateTracker.updateReasonAndAction(gpsState, 128, 4);
				ALStateTracker.finish();
                return;
            }

            boolean isCentroidMoved = false;
            
            if (enableCheckCentroid) {
            	// With no connection, the centroid work is skipped entirely, which also leaves
            	// recentCentroid unchanged.
            	if(ALFlags.CLIENT_STATE!=ALConstant.CLIENT_STATE_NO_CONNECTION){
	                // The window is gpsOffGap seconds, so only samples stored since GPS went off
	                // are used, at most 600 seconds of them.
	                isCentroidMoved = checkIfCentroidMovedWhenGPSOff(gpsOffGap, centroidDistanceLimit);
	                 
	                if (enableDetectStayStill && isCentroidMoved && !isStayStill) {
	                    service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
	                    ALLog.debug(TAG, "Centroid moved and detect motion, wake up GPS");
	                    ALLog.debug(TAG,"[OFF]=>[Wake]Centroid moved and detect motion");
	                    
	                    ALStateTracker.updateReasonAndAction(gpsState, 32, 4);
	                    ALStateTracker.updateReasonAndAction(gpsState, 64, 4);
						ALStateTracker.finish();
	                    return;
	                }
	                
	                // As with the network check above, reaching this with wifiDecreased set means
	                // the device is still.
	                if (isCentroidMoved && wifiDecreased) {
	                    service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
	                    ALLog.debug(TAG, "Centroid moved and Wifi decreased, wake up GPS");
	                    ALLog.debug(TAG,"[OFF]=>[Wake]Centroid moved and wifi decreased.");
	                    
	                    ALStateTracker.updateReasonAndAction(gpsState, 16, 4);
	                    ALStateTracker.updateReasonAndAction(gpsState, 64, 4);
						ALStateTracker.finish();
	                    return;
	                }
                }
            }	
            
             
            ///////////////////// gps off, do maximum effort to turn on gps ////////////
            
            ismovesmoothly = ALFlags.MOTION_MOVE_SMOOTHLY.get();
            // Smooth motion together with a new network location wakes GPS even while the
            // stay-still flag is set.
            if(ismovesmoothly && newnetworklocfound)
            {
            	service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
                ALLog.debug(TAG, "Smooth driving and new network location, wake up GPS");
                ALLog.debug(TAG,"[OFF]=>[Wake] Detect smooth driving and new network location");
                
                ALStateTracker.updateReasonAndAction(gpsState, 512, 4);
                ALStateTracker.updateReasonAndAction(gpsState, 128, 4);
				ALStateTracker.finish();
                return;        	
            }
            
            // The cell flag read above is used only here, and only while no stay-still is
            // reported.
            if (cellid_changed && !isStayStill) {
                service.announceGPSState(ALConstant.GPS_STATE_WAKEUP);
                ALLog.debug(TAG, "New cell id and detect motion, wake up GPS");
                ALLog.debug(TAG,"[OFF]=>[Wake] new cell id and detect motion");
                
                ALStateTracker.updateReasonAndAction(gpsState, 512, 4);
                ALStateTracker.updateReasonAndAction(gpsState, 2048, 4);
				ALStateTracker.finish();
                return;        	
            }          
                     
            // if neither sensor nor the wifi entrance/exit painted the green light
            // GPS has nothing to do, it stays off
            ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
        	
        }
        // ////////////////////////////////////////////////////////////////
        // If the current GPS status is WAKE, then first check if GPS has locked
        // then, check the current speed. If GPS got no data within the
        // no-data limit, then turn off GPS
        else if (gpsState == ALConstant.GPS_STATE_WAKEUP) {
            boolean forceWake = false;
            boolean isCurrentSpeedHigh = false;
            // Starts at -1 and keeps that value unless a fresh fix with accuracy below
            // VALID_GPS_DATA_ACCURACY exists. Freshness uses the service's general last-data time,
            // not the speed timestamp that getCurrentSpeed uses.
            currentSpeed = -1;
            Location lastLoc = service.gracefulGetLastKnownLocation(LocationManager.GPS_PROVIDER);
             
            if (lastLoc != null) {
                if (service.getLastGPSDataTime() > (System.currentTimeMillis() - ALConfig.DATA_EXPIRE_TIME)
                        && (lastLoc.getAccuracy() < ALConfig.VALID_GPS_DATA_ACCURACY)) {
                    currentSpeed = lastLoc.getSpeed();
                    // Within this class the service's maximum wake-up speed is only raised. One
                    // reading of 2 m/s or more therefore keeps isCurrentSpeedHigh true on later
                    // passes with a fresh fix, even after the speed drops.
                    if (currentSpeed > service.getMaxWakeupSpeed())
                        service.setMaxWakeupSpeed(currentSpeed);
                    if (service.getMaxWakeupSpeed() >= currentSpeedOffLimit) {
                        ALStateTracker.updateReasonAndAction(gpsState, 1, 0);
                        isCurrentSpeedHigh = true;
                    }

                }
                
                else {
                    ALLog.debug(TAG, "Current speed timestamp expired");
                    
                }
            }
            
            boolean isGPSAccuracyHigh = false;
            boolean isGPSAccuracyLow = false;
            // With the 45 m and 15 m radii, 50 m is low, 10 m is high, and 30 m is neither.
            if (!Float.isNaN(avgAccuracy) && avgAccuracy > 0) {
                if (avgAccuracy > lowAccuracyOffRadius)
                {
                    if (!forceWake)
                    {
                        ALStateTracker.updateReasonAndAction(gpsState, 4, 0);
                        isGPSAccuracyLow = true;
                    }
                }else if (avgAccuracy < highAccuracyOnRadius)
                {
                    ALStateTracker.updateReasonAndAction(gpsState, 4, 0);
                    isGPSAccuracyHigh = true;
                }
            }
            
            boolean isHighSpeedRatioOnReached = false;
            boolean isHighSpeedRatioOffReached = false;
            boolean noDataLimitReached = false;
            
            // The bands work as follows: 0.35 turns GPS on and 0.05 turns it off. A value of 0.2,
            // or a negative no-data ratio, falls through to the no-data count. That test is an
            // else-if, so it is ignored whenever the ratio is decisive.
            if (highSpeedRatio >= highSpeedRatioOnLimit) {
                ALLog.debug(TAG, "Wakeup Checking... ratio: " + roundedRatio + ", " + stayTime + "/"
                        + totalTime + ". Turning on GPS...");
                ALLog.debug(TAG, "[WAKE]=>[On] high speed ratio: " + highSpeedRatio);
                
                ALStateTracker.updateReasonAndAction(gpsState, 8, 0);
                isHighSpeedRatioOnReached = true;
            }
            else if (highSpeedRatio <= highSpeedRatioOffLimit && highSpeedRatio >= 0) {
                if (forceWake == false) {
                    ALLog.debug(TAG, "Speed Checking... ratio: " + roundedRatio + ", " + stayTime + "/"
                            + totalTime + ". Shut down GPS... [WAKE]=>[Off] high speed ratio: "
                            + highSpeedRatio);
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 8, 0);
                    isHighSpeedRatioOffReached = true;
                }
            }
            
            else if (enableNoDataCheck && noDataCount > ALConfig.NO_DATA_GPS_OFF_LIMIT) {
                ALLog.debug(TAG, "No GPS data. Shut down GPS. [ON]=>[Off] No Data count: " + noDataCount);
                noDataCount = 0;
                
                ALStateTracker.updateReasonAndAction(gpsState, 2, 0);
                noDataLimitReached = true;
                
            }

            ////////////////////////////////////////////////////////////////////////        
            boolean gpsoff2 = false;
            boolean ismotionnodata = ALFlags.MOTION_NO_CALLBACK.get();
            // This is the same driving rule as in ON/ON2: speed above CURRENT_SPEED_DRIVING, with
            // motion callbacks present.
            if (currentSpeed > ALConfig.CURRENT_SPEED_DRIVING && !ismotionnodata) {
                ALStateTracker.updateReasonAndAction(gpsState, 1, 0);
                
                gpsoff2 = true;
            }
            /////////////////////////////////////////////////////////////////////

            // handle the case that GPS is waking but cannot get lock or even cannot get any movement data
            long lastGPSTime = service.getLastGPSDataTime();

            // WAKEUP has no separate back-to-on or timeout limits; only noDataTimeLimit can end it
            // for lack of data.
            if (now - lastGPSTime > noDataTimeLimit) {
                cannotGetGPSFix = true;
            }
            
            
            // Wifi detect
            boolean wifiIncreased = ALFlags.WIFI_ENTRANCE.get();
            // Here NETWORK_LOCATION_CHANGED is only read, not cleared as in the OFF branch.
            boolean newnetworklocfound = ALFlags.NETWORK_LOCATION_CHANGED.get();
            boolean isStayStill = ALFlags.MOTION_STAY_STILL.get();

            // The exit order is: missing fix, then a Wi-Fi entrance with no new network location
            // while still, then driving to OFF2, then current speed, then accuracy, then ratio and
            // no-data. Every turn-on exit from WAKEUP goes to ON2, not ON.
            if (cannotGetGPSFix) {
            	ALStateTracker.updateReasonAndAction(gpsState, 1024, 2);
                
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "GPS no callback. Shutdown GPS.");
				ALStateTracker.finish();
                return;
            }else if (wifiIncreased && !newnetworklocfound && isStayStill) {
                service.announceGPSState(ALConstant.GPS_STATE_OFF);
                ALLog.debug(TAG, "Wifi, network location and motion Shutdown GPS");
                ALLog.debug(TAG, "[Wakeup]Wifi, network location and motion shut down GPS.");
                
                ALStateTracker.updateReasonAndAction(gpsState, 16, 0);
                ALStateTracker.updateReasonAndAction(gpsState, 128, 0);
                ALStateTracker.updateReasonAndAction(gpsState, 32, 0);
                
                ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
				ALStateTracker.finish();
                return;
            }
            else if (gpsoff2) {
                ALLog.debug(TAG, "Wakeup ==> Off2, s=" + currentSpeed);
                service.announceGPSState(ALConstant.GPS_STATE_OFF2);
                ALLog.debug(TAG, "Fast enough. Enter driving mode.");
                
                ALStateTracker.updateReasonAndAction(gpsState, 0, 16);
				ALStateTracker.finish();
                return;
            }
            else if (enableCheckCurrentSpeed && isCurrentSpeedHigh) {
                service.announceGPSState(ALConstant.GPS_STATE_ON2);
                ALLog.debug(TAG, "High current speed. Turning GPS on...");
                
                ALLog.debug(TAG, "[WAKE]=>[On]current speed: " + service.getMaxWakeupSpeed() + "m/s");
                
                ALStateTracker.updateReasonAndAction(gpsState, 0, 32);
				ALStateTracker.finish();
                return;
            }
            else if (forceWake) {
                
            	ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
				ALStateTracker.finish();
                return;
            }
            else if (enableCheckAccuracy) {
                if (isGPSAccuracyLow) {
                    service.announceGPSState(ALConstant.GPS_STATE_OFF);
                    ALLog.debug(TAG, "Low GPS accuracy. Shut down GPS.");
                    ALLog.debug(TAG, "[WAKEUP]checkAccuracy Low GPS accuracy. Accuracy="+avgAccuracy+"m. Shut down GPS.");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
					ALStateTracker.finish();
                    return;
                } else if (isGPSAccuracyHigh) {
                    service.announceGPSState(ALConstant.GPS_STATE_ON2);
                    ALLog.debug(TAG, "High GPS accuracy. Turning GPS on...");
                    ALLog.debug(TAG, "[WAKEUP]checkAccuracy High GPS accuracy. Accuracy="+avgAccuracy+"m. Turning GPS on...");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 32);
					ALStateTracker.finish();
                    return;
                }
            }
            // If none of the three ratio or no-data flags is set, execution falls through and
            // WAKEUP is kept.
            if (checkSpeed) {
                if (isHighSpeedRatioOnReached) {
                    service.announceGPSState(ALConstant.GPS_STATE_ON2);
                    ALLog.debug(TAG, "Speed ratio turn GPS on.");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 32);
					ALStateTracker.finish();
                    return;
                } else if (isHighSpeedRatioOffReached) {
                    service.announceGPSState(ALConstant.GPS_STATE_OFF);
                    ALLog.debug(TAG, "Speed ratio shut down GPS.");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
					ALStateTracker.finish();
                    return;
                } else if (noDataLimitReached) {
                    service.announceGPSState(ALConstant.GPS_STATE_OFF);
                    ALLog.debug(TAG, "No GPS data. Shut down GPS.");
                    
                    ALStateTracker.updateReasonAndAction(gpsState, 0, 2);
					ALStateTracker.finish();
                    return;
                }
            }
             
            ALStateTracker.updateReasonAndAction(gpsState, 0, 8);
        }
       
        // Only passes that made no switch get here, and only they update lastGPSState. Some exits
        // that keep the state return earlier without reaching this line.
        ALStateTracker.finish();
        lastGPSState = gpsState;
    }
    
    /**
     * Check the GPS of last point and centroid of the previous GPS on.
     * If they are apart for too long, the device might move.
     * @param gpsOffGap  GPS off time from previous GPS on
     * @param centroidDistanceLimit  check distance between last GPS point and the centroid of it
     * @return true if the last point is farther than the limit from the centroid
     */
    private boolean checkIfCentroidMovedWhenGPSOff(int gpsOffGap, int centroidDistanceLimit){
    	boolean isCentroidMoved = false;
    	
    	// Reads samples from the last gpsOffGap seconds, the time since GPS went off, capped by
    	// the caller at 600.
    	ArrayList<ALBufferRow> recentDataCentroid = dbHelper.getDataSamples(gpsOffGap, false);
         ALGeoPoint centroid = ALAnalyzer.computeCentroid(recentDataCentroid);
         // Stored before the null checks, so recentCentroid becomes null whenever computeCentroid
         // returns null.
         recentCentroid = centroid;
         ALBufferRow lastRow = ALAnalyzer.getLatestLocData(recentDataCentroid);
         
         if (centroid == null) {
             ALLog.debug(TAG, "Centriod is null when checking centroid in GPS OFF");
         } else {
             if (lastRow == null) {
                   ALLog.debug(TAG, "Last point is null when checking centroid in GPS OFF");
                 } else {
                     // Location.distanceBetween writes the distance in meters to element 0, and
                     // bearings to later elements when the array has room for them.
                     float[] dist = new float[5];

                      // latitude and longitude are from db buffer, which is stored in micro degree
                     if (lastRow.getLatE6() == 0 || lastRow.getLngE6() == 0
                             || centroid.getLatitudeE6() == 0 || centroid.getLongitudeE6() == 0)
                         return isCentroidMoved;
                     
                     // A coordinate of exactly 0 is treated as missing, and the method returns
                     // false before this call. Micro-degrees convert by dividing by 1E6; for
                     // example, 37123456 becomes 37.123456 degrees.
                     Location.distanceBetween(lastRow.getLatE6() / 1E6,
                             lastRow.getLngE6() / 1E6,
                             centroid.getLatitudeE6() / 1E6,
                             centroid.getLongitudeE6() / 1E6, dist);
                     float distance = dist[0]; // meters
                     // The truncated meters value only feeds the log line.
                     int meters = (int) distance;
                     // Both bounds are strict. Against the 500 m limit, 500 m is not a move and
                     // 501 m is, as long as it is below DISTANCE_UPPER_LIMIT. Jumps at or above
                     // that upper limit are not counted.
                     if (distance > centroidDistanceLimit && distance < ALConfig.DISTANCE_UPPER_LIMIT) {
                         isCentroidMoved = true;
                         ALLog.debug(TAG, "centroid moved " + meters + "m");
                     }
                 }
             }
         
         // Stays false when the centroid or the last row is missing, so a sample window with no
         // location data never wakes GPS.
         return isCentroidMoved;
    }
}
