package com.ixnoria.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixnoria.common.ALLog;
import com.ixnoria.common.ALNetwork;
import com.ixnoria.common.AsyncALNetworkRunner;
import com.ixnoria.user.callback.ALBaseNetworkHandler;
import com.ixnoria.user.callback.ALEventListener;
import com.ixnoria.user.content.ALDeviceInfo;
import com.ixnoria.user.content.ALMotionManager;
import com.ixnoria.user.content.ALPlaceManager;
import com.ixnoria.user.content.ALProfileManager;
import com.ixnoria.user.content.data.ALEvents;
import com.ixnoria.util.ALUtility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * APIs of Ixnoria SDK
 */
public class Ixnoria {

    private final static String TAG = Ixnoria.class.getSimpleName();
    private static volatile Ixnoria instance = null;
    private ALNetworkManager mNetworkManager;
    private ALDbHelper dbHelper;
    protected ALObserverDelegate mObserverDelegate;

    protected ALCredential mCredential;
    protected ALProfileManager mProfileManager;
    protected ALPlaceManager mPlaceManager;
    protected ALMotionManager mMotionManager;
    protected ALDeviceInfo mDevice;
    protected PendingIntent mMonitoringService, mAlarmTimer;
    protected AsyncALNetworkRunner mAsynNetworkRunner;

    private Context mAppContext;
    private String apiKey = null;
    private String uid = null;
    private long lastAuthencationTime = 0;
    private ALCoreService mService = null;
    private Runnable externalLocationTask = null;

    /**
     * The order matters: the database is opened first because the network manager takes its
     * helper, and the credential must exist before the managers that take it.
     */
    private Ixnoria(Context context) {
        mAppContext = context;
        initializeDB(mAppContext);
        initNetworkManager(mAppContext, dbHelper);
        mCredential = ALCredential.getCredential();

        // setup managers and database
        mProfileManager = new ALProfileManager(mAppContext, mCredential);
        // The account is loaded on the calling thread, so it is in place before any manager or
        // request uses the credential.
        mProfileManager.loadAccount();  //load account synchronously
        ALNetwork network = new ALNetwork(mCredential);
        mAsynNetworkRunner = new AsyncALNetworkRunner(network);

        mPlaceManager = new ALPlaceManager(mCredential, mAsynNetworkRunner);
        mMotionManager = new ALMotionManager();
        mDevice = new ALDeviceInfo(mAppContext, mCredential, mAsynNetworkRunner);

        //register Observers
        ALObserverDelegate delegate = ALObserverDelegate.getDefaultDelegate();
        delegate.addObserver(mPlaceManager);
        delegate.addObserver(mMotionManager);
    }

    protected void setService(ALCoreService service) {
        this.mService = service;
    }

    /**
     * This is the method to initialize Ixnoria SDK in Application's onCreate method.
     * Initialize {@link Ixnoria} by calling {@link #init(Context)} method. If it is initialized before, it will only return the instance, won't do any initialization again.
     *
     * @param context pass the Application context instead of Activity context
     * @return return Ixnoria's instance
     */
    public static synchronized Ixnoria init(Context context) {
        // Only the first context is kept; later calls return the existing instance and ignore
        // their argument.
        if (instance == null) {
            instance = new Ixnoria(context);
        }
        return instance;
    }

    /**
     * get Ixnoria instance
     *
     * @return instance
     */
    public static synchronized Ixnoria getInstance() {
        // Returns null before init() and after teardown().
        return instance;
    }

    /**
     * get application context
     *
     * @return context
     */
    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * start Ixnoria service.
     * It includes
     * start the core service now
     * schedule the master service at 30 minutes from now with 30 minutes interval
     * register the place and motion observers
     *
     */
    public void startServices() {
        // Runs on a new thread so the caller is not blocked by service start and preference
        // commits. Any failure is logged by message only.
        new Thread() {
            public void run() {
                try {
                    startCoreServiceInBackground(true);
                    // The core service is started and its flags reset before the master alarm is
                    // armed, since scheduling reads PREF_AUTO_REBOOT_ON. 1800000 ms is 30 minutes.
                    scheduleMonitoringService(mAppContext, 1800000L);
                    // Observers are added again here because stopServices() clears them.
                    ALObserverDelegate delegate = ALObserverDelegate.getDefaultDelegate();
                    delegate.addObserver(mPlaceManager);
                    delegate.addObserver(mMotionManager);
                }catch(Throwable t) {
                    ALLog.error(TAG, t.getMessage());
                }
            }
        }.start();
    }
    /**
     * stop Ixnoria service.
     * It includes
     * cancel the timer alarm
     * stop the core service
     * cancel and stop the master service
     * clear the observers
     *
     */
    public void stopServices() {
        // The timer alarm is cancelled first because each tick starts ALCoreService, which would
        // bring back the service stopped on the next line.
        new Thread() {
            public void run() {
                try {
                    Ixnoria.getInstance().cancelTimerAlarm();
                    stopCoreServiceInBackground();
                    // This also sets PREF_MANUAL_STOPPED, which keeps scheduleTimerAlarm() from
                    // rearming the timer.
                    cancelMonitoringService();
                    ALObserverDelegate delegate = ALObserverDelegate.getDefaultDelegate();
                    delegate.clear();
                }catch(Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * @param millisecond milli-seconds to launch the schedule, also used as the repeat interval
     */
    protected void scheduleMonitoringService(Context context, long millisecond) {
        // Nothing is scheduled once stopCoreServiceInBackground() has turned auto reboot off. A
        // missing preference counts as on.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean reboot = prefs.getBoolean("PREF_AUTO_REBOOT_ON", true);
        if (reboot) {
            // The first run fires one interval from now, then repeats at the same interval. For
            // example, 1800000 gives the first run at 30 minutes, then every 30 minutes. Elapsed
            // realtime is not affected by wall-clock changes, and the WAKEUP type fires even while
            // the device sleeps.
            long startTime = SystemClock.elapsedRealtime() + millisecond;
            Intent intent = new Intent(context, ALMasterService.class);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier PendingIntent for this
            // service, so only one master alarm exists.
            mMonitoringService = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // first cancel previous pending operation
            am.cancel(mMonitoringService);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, millisecond, mMonitoringService);
            ALLog.debug(TAG, "master service scheduled every (ms)1800000");
        }
    }

    protected void cancelMonitoringService() {
        // An alarm scheduled before a restart is found again by its intent. The running service is
        // stopped either way.
        if (mMonitoringService == null) {
            mMonitoringService = PendingIntent.getService(mAppContext, 0, new Intent(mAppContext, ALMasterService.class), PendingIntent.FLAG_NO_CREATE);
        }
        if (mMonitoringService != null) {
            AlarmManager am = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mMonitoringService);
            ALLog.debug(TAG, "Cancel scheduled ALMasterr Service...");
        }
        mAppContext.stopService(new Intent(mAppContext, ALMasterService.class));
        ALLog.debug(TAG, "Stop running ALMasterr Service...");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        prefs.edit().putBoolean("PREF_MANUAL_STOPPED", true).commit();
    }

    protected void scheduleTimerAlarm(long interval){
            // Cancelling first guarantees a single repeating timer.
            cancelTimerAlarm();
            Intent intent = new Intent(mAppContext, ALCoreService.class);
            // Each tick delivers action 2 to ALCoreService.
            intent.putExtra(ALConstant.INTENT_CORE_SERVICE_START_ACTION, ALConstant.CORE_SERVICE_ON_ALARM);
            mAlarmTimer = PendingIntent.getService(mAppContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            
            long startTime = SystemClock.elapsedRealtime() + interval;
            AlarmManager am = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime, interval, mAlarmTimer);

            ALLog.debug(TAG, "timer scheduled every (ms)" + interval);
    }
    
    protected void scheduleTimerAlarm() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            long registerTime = prefs.getLong("register_time", 0);
            boolean manualStopped = prefs.getBoolean("PREF_MANUAL_STOPPED", false);

            ALLog.debug(TAG, "@@@@@@@@@RegisterTime = " + registerTime + "|manualStopped = " +  manualStopped);
            // The timer is armed only after registration has stored a register time and while the
            // user has not stopped the services. 300000 ms is 5 minutes.
            if (registerTime > 0 && !manualStopped) {
                scheduleTimerAlarm(300000L);  
            }
    }
    
    protected void cancelTimerAlarm(){
        // An alarm armed before a restart is found again by its intent.
        if (mAlarmTimer == null) {
            mAlarmTimer = PendingIntent.getService(mAppContext, 0, new Intent(mAppContext, ALCoreService.class), PendingIntent.FLAG_NO_CREATE);
        }
        if (mAlarmTimer != null) {
            AlarmManager am = (AlarmManager) mAppContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mAlarmTimer);
            ALLog.debug(TAG, "Cancel alarm timer...");
        }
    }

    protected void startCoreServiceInBackground(boolean resetServiceFlag) {
        Intent i = new Intent(mAppContext, ALCoreService.class);
        mAppContext.startService(i);

        // Passing true clears the manual-stop flag and re-enables auto reboot, so both
        // scheduleMonitoringService() and scheduleTimerAlarm() will proceed again.
        if (resetServiceFlag) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            prefs.edit().putBoolean("PREF_MANUAL_STOPPED", false).commit();
            prefs.edit().putBoolean("PREF_AUTO_REBOOT_ON", true).commit();
            prefs.edit().putBoolean("IS_CORE_SERVICE_RUNNING", true).commit();
        }
    }

    protected void stopCoreServiceInBackground() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Auto reboot is switched off before the service stops, so a later
        // scheduleMonitoringService() will not rearm the master alarm.
        prefs.edit().putBoolean("PREF_AUTO_REBOOT_ON", false).commit();

        // preDestroy() runs only when a service has attached itself through setService(), and it
        // runs before stopService().
        if (mService != null) {
            mService.preDestroy();
        }
        Intent i = new Intent(mAppContext, ALCoreService.class);
        mAppContext.stopService(i);
    }

    /**
     * Post the current buffer/cache data and retry later if it is necessary
     */
    public void startPostAndRetryLogic() {
        if (mService != null) {
            mService.schedulePostAndRetry();
        }

    }

    /**
     * get database helper
     *
     * @return database helper
     */
    public ALDbHelper getDBHelper() {
        return dbHelper;
    }

    private void initializeDB(Context context) {
        dbHelper = new ALDbHelper(context);
        // Opens or creates the database on the calling thread.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.setDatabase(db);
        Log.i(TAG, "####initializeDB ");
    }

    private void initNetworkManager(Context context, ALDbHelper dbHelper) {
        mNetworkManager = new ALNetworkManager(dbHelper);
        mNetworkManager.initNetworkThread();
    }

    /**
     * get {@link ALProfileManager}
     *
     * @return manager
     */
    public ALProfileManager getProfileManager() {
        return mProfileManager;
    }

    /**
     * get {@link ALPlaceManager}
     *
     * @return manager
     */
    public ALPlaceManager getPlaceManager() {
        return mPlaceManager;
    }

    /**
     * get {@link ALMotionManager}
     *
     * @return manager
     */
    public ALMotionManager getMotionManager() {
        return mMotionManager;
    }

    /**
     * get {@link ALNetworkManager}
     *
     * @return manager
     */
    public ALNetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    /**
     * get {@link ALCredential}
     *
     * @return credential
     */
    public ALCredential getCredential() {
        return mCredential;
    }
    
    /**
     * get {@link ALDeviceInfo}
     * 
     * @return device info
     */
    public ALDeviceInfo getDevice() {
        return mDevice;
    }

    /**
     * get {@link AsyncALNetworkRunner}
     *
     * @return network runner
     */
    public AsyncALNetworkRunner getAsynNetworkRunner() {
        return mAsynNetworkRunner;
    }

    /**
     * check if Ixnoria sevice is running
     *
     * @return true if is running
     */
    public boolean isServiceRunning() {
        return ALFlags.CORE_SERVICE_RUNNING.get();
    }
    
    /**
     * tear down Ixnoria sevice
     * 
     */
    public void teardown() {
        String tName = Thread.currentThread().getName();
        ALLog.debug(TAG, "+++ ixnoria teardown " + tName);
        dbHelper.close();
        logout();
        // The next init() builds a fresh instance. Until then, getInstance() returns null.
        instance = null;
    }

    /**
     * make a post immediately
     */
    public void flush() {
        if (mNetworkManager != null) {
            mNetworkManager.post();
        }
    }

    /**
     * get version string
     *
     * @return version string
     */
    public String version() {
        return ALConstant.VERSION;
    }

    /**
     * The API to register Ixnoria with a PersonalAgent's uid. The Activity implements {@link com.ixnoria.user.callback.ALEventListener} interface to receive the callback event.
     *
     * @param appId    application ID.
     * @param apiKey   assigned API key.
     * @param callback The callback to receive the registration result.
     */
    public void register(int appId, String apiKey, final ALEventListener callback) {
        // Whitespace-only keys are rejected as well as null ones.
        if (apiKey == null || apiKey.trim().length() == 0) {
            throw new InvalidParameterException("apiKey can not be empty");
        }

        if (callback == null) {
            throw new InvalidParameterException("ALEventListener can not be empty");
        }

        //save appId
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        prefs.edit().putInt("app_id", appId).commit();
        
        // The salt is the current time in milliseconds. The server receives the salt and the SHA1
        // signature over appId, apiKey and salt, but not the key itself. For example, appId 12 is
        // hashed as the string "12".
        String salt = String.valueOf(System.currentTimeMillis());
        try {
            String appIdStr = String.valueOf(appId);
            String signature = ALUtility.SHA1(appIdStr, apiKey, salt);
            ALLog.debug(TAG, "Signature="+ signature + "\tAppId=" + appId + "\tsalt="+salt);

            Bundle parameters = new Bundle();
            parameters.putString("appId", appIdStr);
            parameters.putString("sig", signature);
            parameters.putString("salt", String.valueOf(salt));

            mAsynNetworkRunner.request("/user/register/", parameters, "POST", new ALBaseNetworkHandler(callback) {
                @Override
                public void onJsonResponse(JSONObject response) throws Exception {
                    // The account is saved before the callback fires, so getUid() already returns
                    // the new uid inside it.
                    mProfileManager.parseAndSaveAccount(response);
                    if (this.callback != null) {
                        this.callback.handleEvent(ALEvents.REGISTRATION_CALLBACK, mProfileManager.getUid());
                    }
                    //force to synchronize configurations
                    mDevice.syncConfig(mCredential.userId, true);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            // If hashing fails, the error is only printed and no request is sent.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The API to associate an existing PersonalAgent's uid to an apiKey.
     * <p/>
	 * For example, the uid is known only after the user enters the uid in Activity.
     * 
     * The Application can choose to adopt uid when the app is built using the app's own user account.
     * <p/>
	 *
     * @param UID      User's ID
     * @param appId    application ID.
     * @param apiKey   assigned API key.
     * @param callback The callback to receive the authentication result.
     */
    public void authenticate(String UID, int appId, String apiKey, final ALEventListener callback) {
        // The callback may be null; retryLastAuthencation() passes null.
        if (UID == null || UID.trim().length() == 0) {
            throw new InvalidParameterException("UID can not be empty");
        }

        if (apiKey == null || apiKey.trim().length() == 0) {
            throw new InvalidParameterException("apiKey can not be empty");
        }

        //save appId
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        prefs.edit().putInt("app_id", appId).commit();
        // These are stored before the request so retryLastAuthencation() can repeat the call even
        // if this attempt fails.
        this.apiKey = apiKey;
        this.uid = UID;

        String salt = String.valueOf(System.currentTimeMillis());
        try {
            String appIdStr = String.valueOf(appId);
            String signature = ALUtility.SHA1(appIdStr, apiKey, salt);
            ALLog.debug(TAG, "authenticate: Signature="+ signature + "\tAppId=" + appId + "\tsalt="+salt);
            Bundle parameters = new Bundle();
            parameters.putString("uid", UID);
            parameters.putString("appId", appIdStr);
            parameters.putString("sig", signature);
            parameters.putString("salt", String.valueOf(salt));

            mAsynNetworkRunner.request("/user/authenticate/", parameters, "POST", new ALBaseNetworkHandler(callback) {
                @Override
                public void onJsonResponse(JSONObject response) throws Exception {
                    mProfileManager.parseAndSaveAccount(response);
                    if (this.callback != null) {
                        this.callback.handleEvent(ALEvents.AUTHENTICATE_CALLBACK, mProfileManager.getUid());
                    }
                    //force to sync configurations
                    mDevice.syncConfig(mCredential.userId, true);
                    // This is set only after a successful JSON response, so it stays 0 until one
                    // arrives.
                    lastAuthencationTime = System.currentTimeMillis();
                }
            });
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call authenticate() again with the uid and apiKey of the last authentication in this instance.
     * <p/>
     * The Application can call this API to recover from previous authentication failures.
     * <p/>
     */
    public void retryLastAuthencation() {

        // Does nothing until authenticate() has been called on this instance. The appId falls back
        // to 0 if none was saved.
        if (apiKey != null && uid != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Ixnoria.getInstance().getAppContext());
            int appId = prefs.getInt("app_id", 0);
            authenticate(uid, appId, apiKey, null);
        }
    }
    
    /**
     * Get current UID
     * 
     * @return current uid, empty if there is no profile manager
     */
    public String getCurrentUID(){
        String result = "";
        // Returns an empty string when no profile manager exists.
        if (mProfileManager != null){
            result = mProfileManager.getUid();
        }
        return result;
    }

    /**
     * Remove user account information from Ixnoria SDK and delete the locally stored data.
     */
    public void logout() {
        // Any exception is swallowed. The account is reset before the stored rows and the buffer
        // are cleared.
        try {
            mProfileManager.resetAccount();

            //clear DB data
            if (dbHelper != null) {
                int numDeleted = dbHelper.deleteAllRows();
                dbHelper.clearBuffer();
                ALLog.debug(TAG, numDeleted + " rows deleted.");
            }
        } catch (Exception e) {

        }
    }

    /**
     * set a runnable for application to do periodic i/o 
     * for external location update
     * 
     * @param r task
     */
    public void setExternalLocationUpdateRunnable(Runnable r){
        this.externalLocationTask = r;
    }
    
    /**
     * run the external location update runnable if one is set
     */
    protected void runExternalLocationUpdateRunnable(){
        if (externalLocationTask != null){
            // Runs synchronously on the caller's thread.
            externalLocationTask.run();
            ALLog.debug(TAG, "run External Location Update Runnable");
        }
    }
    
    /**
     * inject an external location into system
     * 
     * @param latitude
     * @param longitude
     * @param speed
     * @param accuracy
     * @param timestamp
     */
    public void injectExternalNetworkLocation(double latitude, double longitude,
            float speed, float accuracy, long timestamp) {
        // The location is tagged with the network provider, whatever its real source.
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setAccuracy(accuracy);
        loc.setSpeed(speed);
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        loc.setTime(timestamp);

        injectExternalNetworkLocation(loc);
    }
    
    /**
     * inject an external location into system
     * @param location
     */
    public void injectExternalNetworkLocation(Location location) {
        // The location is dropped silently while no core service is attached.
        if (mService != null) {
            mService.processExternalLocation(location);
            ALLog.debug(TAG, "got external location: (" + location.getLatitude()
                    + "," + location.getLongitude() + "," + location.getAccuracy()
                    + "):" + location.getProvider());
        }
    }
    

    /**
     * get the system location context
     * @return bundle with the location settings and states
     */
    public Bundle getSysLBSContext() {
        Bundle lbsContext = new Bundle();

        // The flag is stored as the string "true" or "false", not as a boolean.
        lbsContext.putString("enableExternalLBS",
                Boolean.toString(ALConfig.ENABLE_SKYHOOK));
        lbsContext.putString("locationProviders", ALFlags.SYS_LOC_PROVIDERS.toString());
        lbsContext.putBoolean("isWiFiDisabled", ALFlags.WIFI_DISABLED.get());
        lbsContext.putInt("connecitivyState", ALFlags.CLIENT_STATE);
        lbsContext.putString("systemNLP", ALFlags.SYS_NET_LOC_PROVIDER);

        return lbsContext;
    }
    
    /**
     * get the time of last authencation time
     * @return time in milliseconds
     */
    public long getLastAuthencationTime(){
        return lastAuthencationTime;
    }
    
    /**
     * cancel auto Checkin
     */
    public void cancelAutoCheckin(){
        if (mService != null){
            mService.cancelAutoCheckin();
            ALLog.debug(TAG, "cancel auto checkin");
        }else{
            ALLog.error(TAG, "cannot cancel AutoCheckin before service started");
        }
    }

    /**
     * start auto Checkin
     */
    public void startAutoCheckin(){
        if (mService != null){
            mService.startAutoCheckin();
            ALLog.debug(TAG, "start auto checkin");
        }else {
            // With no service yet, only a flag is set, so auto checkin begins when the service is
            // created.
            ALCoreService.autoCheckinOnCreate();
            ALLog.debug(TAG, "set start flag auto checkin");
        }
    }

	/**
	 * get app id
	 * @return app id
	 */
	public int getAppId(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Returns 0 until register() or authenticate() has saved an appId.
        return prefs.getInt("app_id", 0);
	}
}
