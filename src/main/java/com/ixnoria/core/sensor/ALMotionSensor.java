/*
 * Classifies device motion from the accelerometer and publishes the result through ALFlags and
 * observer notifications. onSensorChanged stores each reading in a circular cache and, once per
 * aggregation interval, posts detectMove to the handler. detectMove reduces the readings added
 * since its last run to one code per roughly three-second slot of a 20-slot history: 0 still, 1 or
 * 2 movement, 3 no data, 4 shaking. It then scores that history into flags and movement states.
 * getInstance must be called first, since it creates the shared handler; teardown unregisters and
 * drops the singleton.
 */
package com.ixnoria.core.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.ALAnalyzer;
import com.ixnoria.core.ALConfig;
import com.ixnoria.core.ALConstant;
import com.ixnoria.core.ALCoreService;
import com.ixnoria.core.ALFlags;
import com.ixnoria.core.ALObserverDelegate;
import com.ixnoria.core.data.ALCircularBuffer;
import com.ixnoria.core.data.ALData;
import com.ixnoria.core.data.ALDataType;
import com.ixnoria.core.data.ALSensorReading;

import java.io.FileWriter;
import java.util.List;
import java.util.Observable;

public class ALMotionSensor extends Observable implements SensorEventListener {
  private static Handler mHandler;
  private static final String TAG = ALMotionSensor.class.getName();
  /**
   * Seconds since the epoch of the latest cycle that counted as movement; detectMove returns it.
   */
  private static int lastMoveTime = 0; 
  private static ALMotionSensor instance = null;
  private SensorManager mSensorManager;
  /**
   * proximity starts at 10 and is replaced only by proximity events; it is stored with each
   * accelerometer reading.
   */
  private float ax = 0, ay = 0, az = 0, am = 0, proximity = 10;
  private long lastAggTime = 0;
  private long lastSwitchTime = 0;
  private long duration = 0;
   
  private static int aggCount = 0;
  private static int lastAggCount = 0;
  
  /**
   * Slot 19 is the newest; each value is one of the codes 0–4 assigned in detectMove.
   */
  private int[] motionBuffer = new int[20];
  private int[] smoothed_motionBuffer = new int[20];
  
  /**
   * Last movement code and motion code sent to observers; a value is re-sent only when it differs.
   * previous_ms starts at 3, so the first published motion code is always sent.
   */
  private static int previous_mvs = 0;
  private static int previous_ms = 3;
  
  /**
   * Previous cycle's meanData entries 5–7, compared with the current ones to detect a shift; they
   * start at (0, 0, 9.8).
   */
  private float meanxPre = 0, meanyPre = 0, meanzPre = 9.8f;
  
  //TESTING PURPOSE
  private StringBuilder mBuffer;
  private FileWriter mWriter;
  /**
   * if aggregate data by ALMotionSensor itself
   */
  private boolean selfAgg = true;

  private ALSensorReading lastSR;
  
  /**
   * The sensor callback appends and detectMove reads; both do so while holding this object's lock.
   */
  private ALCircularBuffer<ALSensorReading> srCache = new ALCircularBuffer<ALSensorReading>(ALConfig.SENSOR_READING_CACHE_SIZE);
  
  /**
   * Cache position last consumed by detectMove; -1 makes the first run start reading at position
   * 0.
   */
  private int lastCacheHeadPos = -1;
  
  private ALCoreService mService;
  
  private ALMotionSensor(ALCoreService mService) {
    this.mService = mService;
    
    selfAgg = true;
    
    registerDetector();
    lastMoveTime = (int)(System.currentTimeMillis() / 1000);
    
    //init motion buffers as "no data"
    for (int i = 0; i < motionBuffer.length; i++) {
      // 3 marks a slot with no data, so a fresh history reads as empty rather than still.
      motionBuffer[i] = 3;
    	smoothed_motionBuffer[i] = 3;
    }
  }
  
  public static void resetAggCount(){
	  aggCount = 0;  
  }  
  
  /**
   * build motion status into string
   * @return the motion buffer, newest value first
   */
  public String stringifyMotionBuffer(){
    
    StringBuilder sb = new StringBuilder();
    long deltaT = System.currentTimeMillis() - lastAggTime;
    // When no aggregation has run for over half a heartbeat period the stored codes are stale.
    // Twenty 3s are reported instead and, if configured, the listener is re-registered and the
    // no-data counter increased.
    if (deltaT > ALConfig.NETWORK_HEARTBEAT_PERIOD / 2){
      for (int i = 20 - 1; i >= 0; i--) {
        sb.append(3);
      }
      if (ALConfig.REFRESH_MOTION_SENSOR){
        unregisterDetector();
        registerDetector();
        ALFlags.increaseMotionSensorNoDataCount();
      }
    }
    else {
      for (int i = 20 - 1; i >= 0; i--) {
          sb.append(motionBuffer[i]);
        }
    }
    
    return sb.toString();
  }
  
 
  /**
   * The Handler binds to the calling thread's looper, so detectMove runs on that thread; the
   * caller needs a thread with a looper.
   */
  public static synchronized ALMotionSensor getInstance(ALCoreService mService){
      if (instance == null){
          instance = new ALMotionSensor(mService);
          instance.addObserver(ALObserverDelegate.getDefaultDelegate());
          mHandler= new Handler();
      }
      return instance;
    }
  
  public void registerDetector(){
    int speed = SensorManager.SENSOR_DELAY_FASTEST;
    // API level 8 and below get the normal delay instead of the fastest rate.
    if (Build.VERSION.SDK_INT <= 8){
      speed = SensorManager.SENSOR_DELAY_NORMAL;
    }
    // Get an instance of the SensorManager
    mSensorManager = (SensorManager)mService.mContext.getSystemService(Context.SENSOR_SERVICE);

    // Register only the relevant sensor (accelerometer)
    mSensorManager.registerListener(this,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),speed);
    ALLog.debug("ALMotionSensor", "Motion sensor registered" + " + | speed="+speed );
  }
  
  public void teardown(){
    unregisterDetector();
    // Clearing the singleton makes the next getInstance build and register a new detector.
    instance = null;
  }
  
  public void unregisterDetector(){
    if(mSensorManager != null){
		mSensorManager.unregisterListener(this);
		mSensorManager = null;
    }
  }
  
  /**
   * Consumes the readings added since the last run and appends their code. It then rescores the
   * whole 20-slot history, updates ALFlags and observers, and returns lastMoveTime.
   */
  public synchronized int detectMove(){
	  
	  aggCount ++;
    float[] meanData = new float[10];
    
    // Starts just after the last position handled, so each reading is analysed once.
    int firstInd = lastCacheHeadPos + 1;
    int lastInd = srCache.headPosition();
    lastCacheHeadPos = lastInd;
    
    List<ALSensorReading> srArray = srCache.getContent(firstInd, lastInd);    
    float sdA = ALAnalyzer.analyzeSensorReadings(srArray, meanData);
    
    boolean nocallback=false;
    // The analyser returns -1 when it has no readings; the slot is then coded 3.
    if (sdA == -1){ //no callback
    	nocallback = true;
        ALFlags.MOTION_STAY_STILL.set(false);
    }
    
	// One slot per 3 s elapsed, e.g. duration 7400 ms gives round(2.47) = 2 slots shifted and
	// filled. Anything under 1500 ms rounds to 0 and is raised to 1.
	int offset = Math.round(duration * 1.0f / 3000);
	if (offset < 1){
    	//this should never happen
    	ALLog.error("ALMotionSensor", "offset<1 in detectMove(): "+offset + ", duration="+duration);
    	offset = 1;
    }
    
    //shift out previous value
    for (int i = 0; i < 20 - offset; i++) {
      motionBuffer[i] = motionBuffer[i + offset];
    }
    //insert current data
    int mFlag = 3;
    if (nocallback == true){
    	mFlag = 3;
    }
    else{
	    float variation = 0;
	    variation += (meanData[5] - meanxPre)* (meanData[5] - meanxPre);
	    variation += (meanData[6] - meanyPre)* (meanData[6] - meanyPre);
	    variation += (meanData[7] - meanzPre)* (meanData[7] - meanzPre);
	    variation = (float) Math.sqrt(variation);
	    
	    meanxPre = meanData[5];
	    meanyPre = meanData[6];
	    meanzPre = meanData[7];
	    
	    // The distance between this cycle's and the previous cycle's entries 5–7 is scaled by
	    // entry 4; the small constant avoids dividing by zero. A result above
	    // GRAVITY_DIFF_THRESHOLD codes the slot 4.
	    variation /= (meanData[4] + 0.000001f);
	    if (variation > ALConfig.GRAVITY_DIFF_THRESHOLD){
	    	//shaking
	    	mFlag = 4;
	    }
	    else{
	    	// Otherwise the ratio of entry 0 to entry 4 picks the code: up to THRESHOLD1 gives 0,
	    	// up to THRESHOLD2 gives 2, and above that gives 1.
	    	variation = (meanData[0]/(meanData[4] + 0.000001f));
		    if (Math.abs(variation) <= ALConfig.STD_MEAN_RATIO_THRESHOLD1) mFlag = 0;
		    else if (Math.abs(variation) > ALConfig.STD_MEAN_RATIO_THRESHOLD1 && Math.abs(variation) <= ALConfig.STD_MEAN_RATIO_THRESHOLD2) mFlag = 2;//light movement
		    else mFlag = 1;
	    }
    }
    // Fills the newest offset slots with the code. When offset exceeds 20, the whole buffer is
    // filled and the loop stops once the index goes negative.
    for (int i = 20 - 1; i >= 20 - offset; i--) {
    	if (i < 0){
    		break;
    	}
      motionBuffer[i] = mFlag;
    }
    
    int curTime = (int)(System.currentTimeMillis()/1000);
    float continuity = 0;
    float continuityF = 0;
    float continuityO = 0;
    int continuityH = 0;
    int trigger =0;
    int nodata = 0; //how many cycle does not have callback
    
    boolean allZero = true;
    // Per slot, trigger adds 1 for code 1 or 4 and 2 for code 2. continuity adds 1 for codes 1, 2
    // and 3, 0.5 for code 4 and nothing for code 0.
    for (int i = 0; i < 20; i++) {
    	if (motionBuffer[i] == 3){
    		nodata++;
    	}
    	
    	if (motionBuffer[i] != 3 && motionBuffer[i] != 0)
    		allZero = false;
    	
      if (motionBuffer[i] == 1 ||motionBuffer[i] == 4){
    	  trigger++;
      }
      else if (motionBuffer[i] == 2){
    	  trigger = trigger + 2;
      }
        
      // Net per-slot contributions to continuityF and continuityO: code 0 gives 1 (2.25 in
      // GPS_STATE_OFF2), 1 gives 1, 2 gives 4, 3 gives 0 and 4 gives -7. continuityH counts code-2
      // slots.
      if (motionBuffer[i] < 3) {//state 0 to 2
          if (motionBuffer[i] > 0) {
              //motion
              continuity = continuity + 1;
          }
          
          //GPS trigger
          continuityF = continuityF + 1 * motionBuffer[i];
          continuityO = continuityO + 1 * motionBuffer[i];
          if (ALCoreService.getGPSState() == ALConstant.GPS_STATE_OFF2){
         	  if (motionBuffer[i] == 0){
         		  continuityF = continuityF + 1.25f; //should have more credit for static;
      			  continuityO = continuityO + 1.25f; //should have more credit for static;
        	  }
          } 
      }
      else {//state 3 or 4
          continuity = continuity + (5-motionBuffer[i])/2.0f;//credit for nodata
          
          if (motionBuffer[i] == 4){
	          continuityF = continuityF - 7;
	          continuityO = continuityO - 7;
          }          
          
      }    
     
      //continuity history
      if (motionBuffer[i] == 0){
      	continuityO = continuityO + 1 ;
      	continuityF = continuityF + 1 ;
      }
      else if (motionBuffer[i] == 2){
      	continuityO = continuityO + 2 ;
      	continuityF = continuityF + 2 ;
      	continuityH ++;
      }
    }
    
    // True when every slot is 0 or 3, which includes an entirely empty history.
    ALFlags.MOTION_ALL_ZERO.set(allZero);
    
    int[] mhist = new int[5];
    // smoother fills mhist with counts, and the driving check below reads them again.
    int ms = smoother(mhist);
    
    //UPDATE ANALYSIS NODE MOTION STATUS
    if (ms != previous_ms && ms != 3){
        setChanged();
        Integer data_ms = new Integer(ms);
        ALData observerData = new ALData(ALDataType.MOTION, data_ms);
        notifyObservers(observerData);
        previous_ms = ms;
    }
    
    //update movement state (from GPS state)
    updateMovementState(ms, mService);
    
    // Set when 17 or more of the 20 slots are empty.
    if (nodata > 16){
    	ALFlags.MOTION_NO_CALLBACK.set(true);
    }
    else{
    	ALFlags.MOTION_NO_CALLBACK.set(false);
    }
    
    // For example, three code-2 slots, or six slots coded 1 or 4, reach 6.
    if (trigger >= 6){
    	ALFlags.MOTION_TRIGGER.set(true);
    }
    else{
    	ALFlags.MOTION_TRIGGER.set(false);
    }
    
    if (ALFlags.MOTION_NO_CALLBACK.get() == false){
    	long now = System.currentTimeMillis();
    	if (ALFlags.MOTION_TRIGGER.get()){
    		ALCoreService.getGPSState();
    	}
    	else if (ALCoreService.getGPSState() == ALConstant.GPS_STATE_OFF){
    		ALFlags.setAlarmOn(false);//IMPORTANT
    		
    		// Unless network location is configured always on, a running network listener is
    		// cleared and the wifi full lock released. This happens only once READY_TO_SLEEP_TIME
    		// has passed since readyToSleepTime.
    		if (ALConfig.NW_LOC_ALWAYS_ON == false
    				&& now - mService.readyToSleepTime > ALConfig.READY_TO_SLEEP_TIME
    				&& mService.isNWLocationOn()){
    			mService.clearNWListener();
    			//release full lock
    			ALWifi wifi = ALWifi.getInstance(mService.mContext);
    			wifi.releaseFullLock();	
    		}
    	}
    }
    
    if (continuityF >= ALConfig.SUM_DRIVING_THRESHOLD){
    	ALFlags.MOTION_MOVE_SMOOTHLY.set(true);
    	
    }
    else{
    	//no move
    	ALFlags.MOTION_MOVE_SMOOTHLY.set(false);
    }
    
    if ((continuityO >= ALConfig.SUM_DRIVING_THRESHOLD) || (mhist[2]>0 && mhist[0]+mhist[2] >= 15)){
    	ALFlags.MOTION_DRIVING.set(true);
    }
    else{
    	//for static and moving
    	ALFlags.MOTION_DRIVING.set(false);
    }
    
    if (continuityH > 12){
    	ALCoreService.getGPSState();
    	ALFlags.HIGH_PROB_DRIVING.set(true);
    }
    else{
    	ALFlags.HIGH_PROB_DRIVING.set(false);
    }
    
    // Empty slots count toward continuity, so a mostly empty history can still clear
    // MOTION_STAY_STILL.
    if (continuity >= ALConfig.SUM_MOTION_THRESHOLD){
      ALFlags.MOTION_STAY_STILL.set(false);
      lastMoveTime = curTime;
    }
    else
      {
    	  ALFlags.MOTION_STAY_STILL.set(true);
      }
    
    // Unchanged when this cycle stays below the threshold, so callers can measure the time since
    // the last movement.
    return lastMoveTime;
  }

  /**
   * Maps the GPS state and the smoothed motion code to movement code 1, 2 or 3. Each branch
   * notifies observers and calls speak only when the code changes, and previous_mvs starts at 0,
   * so the first mapped code is always sent. In GPS_STATE_WAKEUP with motion code 0, nothing is
   * sent.
   */
  private void updateMovementState(int motionState, ALCoreService mService){
	  int gpsState = ALCoreService.getGPSState();
	  if (gpsState == ALConstant.GPS_STATE_OFF2){
		  int mvs = 3;
		  if (mvs != previous_mvs){
			  setChanged();
			  Integer data_mvs = new Integer(mvs);
			  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
			  notifyObservers(observerData_mvs);
			  mService.speak("Fast moving GPS is off2");
			  previous_mvs = mvs;
		  }
	  }
	  else if (gpsState != ALConstant.GPS_STATE_ON && gpsState != ALConstant.GPS_STATE_ON2 && gpsState != ALConstant.GPS_STATE_WALK){
		  if (gpsState == ALConstant.GPS_STATE_WAKEUP){
			  if (motionState != 0){
				  int mvs = 2;
				  if (mvs != previous_mvs){
					  setChanged();
					  Integer data_mvs = new Integer(mvs);
					  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
					  notifyObservers(observerData_mvs);
					  mService.speak("Slow moving GPS wakeup");
					  previous_mvs = mvs;
				  }
			  }
		  }
		  else{
			  int mvs = 1;
			  if (mvs != previous_mvs){
				  setChanged();
				  Integer data_mvs = new Integer(mvs);
				  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
				  notifyObservers(observerData_mvs);
				  mService.speak("Not moving GPS else");
				  previous_mvs = mvs;
			  }
		  }
	  }
	  else if (motionState == 2){
		  //is fast moving
		  int mvs = 2;
		  if (mvs != previous_mvs){
			  setChanged();
			  Integer data_mvs = new Integer(mvs);
			  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
			  notifyObservers(observerData_mvs);
			  mService.speak("Fast moving GPS is on");
			  previous_mvs = mvs;
		  }
	  }
	  else if (motionState == 1){
		  int mvs = 2;
		  if (mvs != previous_mvs){
			  setChanged();
			  Integer data_mvs = new Integer(mvs);
			  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
			  notifyObservers(observerData_mvs);
			  mService.speak("Slow moving GPS is on");
			  previous_mvs = mvs;
		  }
	  }
	  else{
		  int mvs = 1;
		  if (mvs != previous_mvs){
			  setChanged();
			  Integer data_mvs = new Integer(mvs);
			  ALData observerData_mvs = new ALData(ALDataType.MOVEMENT, data_mvs);
			  notifyObservers(observerData_mvs);
			  mService.speak("Not moving GPS is on");
			  previous_mvs = mvs;
		  }
	  }
  }

  /**
   * Returns the most frequent code among the five newest slots (15–19). Because the comparison is
   * strict, a tie goes to the lower code, e.g. 2,2,0,0,3 gives 0. mhist must be a zeroed array of
   * length 5, since counts are added to it.
   */
  public int smoother(int[] mhist){
	  //histogram of the last 5 values
	  for (int h=19; h>=15; h--){
		  mhist[motionBuffer[h]]++;
	  }
	  
	  int max=0;
	  int maxInd=-1;
	  for (int i=0; i<5; i++){
		  if (mhist[i] > max){
			  max = mhist[i];
			  maxInd = i;
		  }
	  }
	  
	  return maxInd;
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  @Override
  public void onSensorChanged(SensorEvent e) {
	  Sensor sensor = e.sensor;
      synchronized (this) {
          if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currentTime = System.currentTimeMillis();
                
                ax = e.values[0];
                ay = e.values[1];
                az = e.values[2];
                // Magnitude of the acceleration vector, cached with the components in each
                // reading.
                am = (float) Math.sqrt(ax*ax + ay*ay + az*az);
                
                lastSR = new ALSensorReading(currentTime, ax, ay, az, am, proximity);                 
                srCache.add(lastSR);
                
                if (selfAgg){
                    //aggregation job
                    if (lastAggTime == 0) {
                        // The first event seeds both timestamps, so the first aggregation comes
                        // one interval later.
                        lastAggTime = currentTime;
                    }
                    if (lastSwitchTime == 0) {
                        lastSwitchTime = currentTime;
                    }
                    
                    
                    if ((currentTime - lastAggTime) >= ALConfig.MOTION_SENSOR_AGG_INTERVAL) {
                    // Elapsed milliseconds since the previous aggregation; detectMove reads it to
                    // size the slot shift.
                    duration = currentTime - lastAggTime;
                       lastAggTime = currentTime;
                      // detectMove runs later on the handler's thread, and any exception it throws
                      // is caught and logged there.
                      mHandler.post(new Runnable() {
                        @Override public void run() {
                          try{
                             detectMove();
                          }catch(Exception exception){
                            ALLog.error("ALMotionSensor","Thread of detectMove() has a crash !!!"+exception.getMessage());
                          }
                        }
                      });
                    }
                }
            } else if (sensor.getType() == Sensor.TYPE_ORIENTATION) {

            } else if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                proximity = e.values[0];

            } else {
            }
        }
    
  }

}
