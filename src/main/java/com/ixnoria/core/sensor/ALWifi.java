/*
 * Polls the Wi-Fi scanner, keeps recent scans in a circular buffer sized 10, and turns changes
 * between scans into entrance and exit flags in ALFlags. checkWifi drives the work: it records
 * whether Wi-Fi is enabled, reads and filters a scan through readScan, runs detectWifiDecreased
 * against the buffered history, and only then adds the new scan to the buffer. It then compares
 * the latest scan with a stay signature, which initStayWifiSignature builds from buffered scans;
 * the result is exposed through isDisjointFromKnownStay. The singleton, recentWifiScans, lastScan
 * and the entrance and exit counters are static and shared by all callers. ALRecentWifiList
 * separately keeps a running average of signal level for each SSID.
 */
package com.ixnoria.core.sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.ALConfig;
import com.ixnoria.core.ALConstant;
import com.ixnoria.core.ALFlags;
import com.ixnoria.core.data.ALCircularBuffer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is created through getInstance(Context); its constructor is private.
 */
public class ALWifi {
	private static final String TAG = ALWifi.class.getSimpleName();
	protected Context mContext;
	private WifiManager mWifiManager;
	private WifiManager.WifiLock wifiFullLock;
	private static ALWifi instance = null; 
	public static ALCircularBuffer<HashMap<String, Object>> recentWifiScans;
	
	private SharedPreferences prefs;
	
	// currently locked or not
	private boolean isFullLockOn = false;
	
	/**
	 * detectWifiDecreased keeps both counters within 0..3. An exit can fire only when countExit
	 * reaches 0, and an entrance only when countEntrance reaches 3.
	 */
	public static int countEntrance = 0, countExit = 3;
	/**
	 * Holds the last ten similarity outcomes, 1 for high and 0 for low, with the newest at index 9
	 * and the oldest shifted out at index 0.
	 */
	private int[] similarityBuffer = new int[10];
	/**
	 * Written by compareCurrentWithLatestStayWifiSignature through the synchronized setter, so
	 * readers on other threads see a consistent value.
	 */
	private boolean mIsDisjointFromKnowStay = false;
	
	public synchronized boolean isDisjointFromKnownStay(){
		return this.mIsDisjointFromKnowStay;
	}
	
	public synchronized void setDisjointFromKnownStay(boolean isDisjointFromKnowStay){
		this.mIsDisjointFromKnowStay = isDisjointFromKnowStay;
	}
	/**
	 * Holds the filtered, strongest-first list that checkWifi stored last; it is set to null when
	 * Wi-Fi is disabled.
	 */
	public static List<ScanResult> lastScan = null;
	/**
	 * Holds the scan time in whole seconds since the epoch, truncated to int.
	 */
	private static int lastScanTimeInSec = 0;
	/**
	 * Keyed by BSSID; when a BSSID repeats, the entry from the later buffered scan overwrites the
	 * earlier one.
	 */
	private HashMap<String, ScanResult> mStayWifiSignature = null;
	/**
	 * Serializes at most the first five entries of lastScan as [BSSID, SSID, level] rows and stops
	 * before the total row text would reach 460 characters. Example: with 100-character rows, rows
	 * are added at running lengths 100, 200, 300 and 400, and the fifth is rejected because
	 * 400+100 is not below 460. "count" reports the full scan size, not the number of rows kept.
	 */
	public static String lastScanInString() throws JSONException{
		JSONObject res = new JSONObject();
		JSONArray list = new JSONArray();
		int scanSize = 0;
		int length = 0;
		if (lastScan != null) {
			scanSize = lastScan.size();
			for (int i = 0; i < scanSize && i < 5; i++) {
				ScanResult result = lastScan.get(i);
				JSONArray row = new JSONArray();
				row.put(result.BSSID);
				try{
					String s = new String(result.SSID.getBytes("UTF8"));
					row.put(s);
				}catch(UnsupportedEncodingException e){
					ALLog.error(TAG, "wifi utf8 encode error: "+e.toString());
					row.put("non-utf8 string");
				}				
				row.put(result.level);
				// Only each row's own text is counted, not the separators of the enclosing array.
				int thisLen = row.toString().length();
				if (length + thisLen < 460){
					list.put(row);
					length += thisLen;
				}
				else
					break;
			}
		}
		res.put("time", lastScanTimeInSec);
		res.put("count", scanSize);
		res.put("scan", list);
		return res.toString();
	}
	
	public static ALWifi getInstance(Context context){
		if (instance == null){
			instance = new ALWifi(context);
		}
		return instance;
	}
	
	/**
	 * Returns null until the overload that takes a Context has run once.
	 */
	public static ALWifi getInstance(){ return instance; }
	
	private ALWifi(Context context){
		this.mContext = context;
		this.mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		this.wifiFullLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Cobra");
		
	    // Assigns the static buffer, so creating the instance resets the shared scan history.
	    this.recentWifiScans = new ALCircularBuffer<HashMap<String, Object>>(10);
	    
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    this.mStayWifiSignature = new HashMap<String, ScanResult>();
	}
	
	/**
	 * Reports enabled when no instance exists yet.
	 */
	public boolean isWifiEnabledInSetting(){
		return (ALWifi.getInstance() != null) ? getInstance().mWifiManager.isWifiEnabled() : true;
	}
	
	/**
	 * The isFullLockOn guard makes repeated acquire or release calls act once, so acquisitions of
	 * the reference-counted WifiLock do not stack.
	 */
	public void acquireFullLock(){
		if (!isFullLockOn){
			isFullLockOn = true;
			wifiFullLock.acquire();
		}
	}
	
	public void releaseFullLock(){
		if (isFullLockOn){
			isFullLockOn = false;
			wifiFullLock.release();
		}
	}
	
	/**
	 * Returns a map with "ScanResults" and "time", plus "WifiInfo", "debug" and "shortDebug" for a
	 * non-empty scan. If fetching the connection info or the results throws, it returns an empty
	 * map, which checkWifi treats as a failed scan.
	 */
	private HashMap<String, Object> readScan(){
		HashMap<String, Object> res = new HashMap<String, Object>();
		//scan for SSID etc
		WifiInfo connInfo;
		try{
			connInfo= mWifiManager.getConnectionInfo();
		}catch (Exception e){
			ALLog.debug(TAG, "wifi scan cannot get connection info: "+e.toString());
			return res;
		}
		String wifiInfoStr = connInfo.toString();
		String debug = "Wifi info: " + wifiInfoStr;
		
		// While the state is known, a CONNECTED supplicant maps to the Wi-Fi-connected state, and
		// anything else maps to the mobile state.
		if (ALFlags.CLIENT_STATE != ALConstant.CLIENT_STATE_CONNECTION_UNKNOWN){
			if (WifiInfo.getDetailedStateOf(connInfo.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED) {
				ALFlags.WIFI_CONNECTED.set(true);
				ALFlags.CLIENT_STATE= ALConstant.CLIENT_STATE_WIFI_CONNECTED;
			} else {
				ALFlags.WIFI_CONNECTED.set(false);
				ALFlags.CLIENT_STATE = ALConstant.CLIENT_STATE_MOBILE_CONNECTED;
			}
		}
		
		List<ScanResult> results;
		try{
			results = mWifiManager.getScanResults();
		}catch (Exception e){
			ALLog.debug(TAG, "wifi scan cannot get scan results: "+e.toString());
			return res;
		}
		if (results == null || results.size() == 0){
			ALLog.debug(TAG, "wifi scan returns null");
			res.put("ScanResults", new ArrayList<ScanResult>());
			res.put("time", new Long(System.currentTimeMillis()));
			return res;
		}
		//after getting the list, filter out locally administered MAC addresses
		Collections.sort(results, new MySignalComparator());
		int counter = 0;
		String shortDebug = "wifi: ";
		int currentsize = results.size();
		for (int i = 0; i < currentsize; i++){
			ScanResult result = results.get(i);
			int level = result.level;
			String name = result.SSID;
			String mac = result.BSSID;
			// Tests the locally administered bit, 0x02, of the first BSSID octet. Example: "02:…"
			// gives 0x02 & 0x02 = 0x02, so the entry is removed; "00:…" is kept.
			if ((Integer.decode("0x"+mac.substring(0,2)) & 0x02) == 0x02){
				//locally administered address
				results.remove(i);
				currentsize = results.size();
				if (currentsize == 0){
					ALLog.debug(TAG, "wifi scan filter returns null");
					res.put("ScanResults", results);
					res.put("time", new Long(System.currentTimeMillis()));
					return res;
				}
				i--; //i may be -1
			}
			else{
				//normal wifi
				debug += "\nstrength: " + level +"dBm	" + name;
				if (counter < 3){ //only take top 3
					shortDebug += name+"("+level+"dBm) ";
					counter++;
				}
			}
		}	
		
		res.put("WifiInfo", connInfo);
		res.put("ScanResults", results);
		res.put("debug", debug);
		res.put("shortDebug", shortDebug);
		long now = System.currentTimeMillis();
		res.put("time", new Long(now));
		return res;
	}
	
	/**
	 * Adds every BSSID to allKeys and to vector, then returns the Euclidean norm of the levels.
	 * Example: levels -60 and -80 give sqrt(3600+6400) = 100. If a null argument is passed, it is
	 * replaced by a local collection, so the caller sees none of the entries.
	 */
	float scanResultsToMap(List<ScanResult> rs, HashSet<String> allKeys, HashMap<String, ScanResult> vector){
		if (allKeys == null)
			allKeys = new HashSet<String> ();
		if (vector == null)
			vector = new HashMap<String, ScanResult>();
		double ss = 0;
		for (ScanResult r: rs){
			String mac = r.BSSID;
			allKeys.add(mac);
			vector.put(mac, r);
			ss += r.level * r.level;
		}
		//generalize by the normal
		float fNorm = (float) Math.sqrt(ss);
		if (fNorm == 0){
			ALLog.debug(TAG, "vector normal is 0");
		}
		return fNorm;
	}
	
	/**
	 * Computes cosine similarity between two scans keyed by BSSID. Example: {A:-60, B:-80} against
	 * {A:-60} gives n1=100, n2=60 and dot=3600, so 3600/100/60 = 0.6. Null or zero-norm input
	 * returns Float.MAX_VALUE instead.
	 */
	private float computeWifiSimilarity(List<ScanResult> rs1, List<ScanResult> rs2){
		if (rs1 == null || rs2 == null){
			ALLog.debug(TAG, "computeWifiSimilarity input is null");
			return Float.MAX_VALUE;
		}
		HashSet<String> allKeys = new HashSet<String>();
		HashMap<String, ScanResult> v1 = new HashMap<String, ScanResult>();
		HashMap<String, ScanResult> v2 = new HashMap<String, ScanResult>();
		float n1 = scanResultsToMap(rs1, allKeys, v1);
		float n2 = scanResultsToMap(rs2, allKeys, v2);
		if (n1 == 0 || n2 == 0) {
			ALLog.debug(TAG, "0 vector");
			return Float.MAX_VALUE;
		}
		float similarity = 0;
		for (String key : allKeys) {
			ScanResult r1 = v1.get(key);
			ScanResult r2 = v2.get(key);
			// A BSSID seen in only one scan adds nothing to the dot product, but its level still
			// counts in that scan's norm, which lowers the score.
			if (r1 != null && r2 != null) {
				similarity += r1.level * r2.level;
			}
		}
		return similarity / n1 / n2;
	}
	
	/**
	 * Returns Integer.MIN_VALUE when "ScanResults" is missing or empty; isWifiScanEmpty uses that
	 * value as its empty marker.
	 */
	private int  maxWifiStrength(HashMap<String, Object> scan){
		int max = Integer.MIN_VALUE;
		
		@SuppressWarnings("unchecked")
		List<ScanResult> res = (List<ScanResult>) scan.get("ScanResults");
		if (res != null){
			for (ScanResult r: res){
				int l = r.level;
				max = Math.max(max, l);
			}
		}
		return max;
	}

	private boolean isWifiScanEmpty(HashMap<String, Object> scan){
		return maxWifiStrength(scan) == Integer.MIN_VALUE;
	}

	/**
	 * Expects thisScan not to be in recentWifiScans yet; checkWifi adds it only after this call.
	 * Each buffered scan is compared against the current one.
	 */
	private void detectWifiDecreased(HashMap<String, Object> thisScan, int gpsState){
		
		int len = recentWifiScans.size();
		// For an empty current scan, it sets WIFI_EXIT if Wi-Fi is considered reliable and any
		// buffered scan was non-empty. Otherwise it returns and leaves the flags unchanged.
		if (thisScan == null || isWifiScanEmpty(thisScan)){
			if (!ALConfig.WIFI_RELIABLE){
				return;
			}
			//empty scan, long term (past and loading time) intolerable, trigger an exit
			for (int i = 0; i < len; i++) {
				HashMap<String, Object> scan = recentWifiScans.get(i);
				if (scan == null)
					continue;
				if (!isWifiScanEmpty(scan)) {
					ALFlags.WIFI_EXIT.set(true);
					break;
				}
			}
			return;
		}
		int ithCount;
		int thisStrength = maxWifiStrength(thisScan);
		ALLog.debug(TAG, "wifi strength: " + thisStrength);
		int maxWifiStrength = Integer.MIN_VALUE;
		int maxStrengthDecrease = Integer.MIN_VALUE;
		float minSimilarity = Float.MAX_VALUE;
		@SuppressWarnings("unchecked")
		List<ScanResult> thisRes = (List<ScanResult>) thisScan.get("ScanResults");
		// Index 0 exists and is the strongest entry, because empty scans returned above and
		// readScan sorted the list.
		String thisMac = thisRes.get(0).BSSID;
		Long thisT = (Long) thisScan.get("time");
		if (thisT == null){
			ALLog.error(TAG, "Long(time) is null");
			return;
		}
		long thisTime = thisT;
		float avgSimilarity = 0;
		int macmatch = 0 ;
		int buffersize = 0;
		for (int i = 0; i < len; i++) {
			HashMap<String, Object> scan = recentWifiScans.get(i);
			if (scan == null)
				continue;
			Long t = (Long) scan.get("time");
			if (t == null)
				continue;
			long time = t;
			// A buffered scan with the same timestamp as the current one is skipped, so a scan is
			// not compared with itself.
			if (time == thisTime) {
				ALLog.error(TAG, "Long(time) is null");
				continue;
			}

			int strength = maxWifiStrength(scan);
			// Capping at GREAT_WIFI_STRENGTH limits how much one very strong past scan can raise
			// maxWifiStrength and maxStrengthDecrease.
			if(strength > ALConfig.GREAT_WIFI_STRENGTH){
				strength = ALConfig.GREAT_WIFI_STRENGTH;
			}		
			maxWifiStrength = Math.max(maxWifiStrength, strength);
			maxStrengthDecrease = Math.max(maxStrengthDecrease, strength - thisStrength);
			//check mac address
			@SuppressWarnings("unchecked")
			List<ScanResult> res = (List<ScanResult>) scan.get("ScanResults"); 
			// macmatch counts buffered scans that contain the current strongest BSSID, at most
			// once per scan.
			for (ScanResult sr : res){
				String mac = sr.BSSID;
				if (thisMac.equals(mac))
				{
					macmatch++;
					break;
				}
			}

			float similarity = computeWifiSimilarity(res, thisRes);
			avgSimilarity += similarity;
			buffersize++;
			
			minSimilarity = Math.min(minSimilarity, similarity);
		}
		
		//strong enough wifi seen recently while indoor locked: turn the alarm off
		if (len > 0 && maxWifiStrength > ALConfig.MIN_WIFI_STRENGTH && gpsState == ALConstant.GPS_STATE_OFF)
			ALFlags.setAlarmOn(false);
		// With no comparable history, the average is forced to 1 before the threshold test.
		if(buffersize > 0){
			avgSimilarity /= buffersize;
		}
		else avgSimilarity = 1;
		// Shifts the window left by one, dropping the oldest outcome, so slot 9 can take the new
		// one.
		for (int i = 0; i < 9 ; i++){
			similarityBuffer[i] = similarityBuffer[i+1];
		}
		// A high average raises both counters toward 3. A low average resets countEntrance to 0
		// and lowers countExit by one. Example: starting from 3, three low scans in a row take
		// countExit to 2, 1, then 0.
		if(avgSimilarity > ALConfig.WIFI_SIMILARITY_HIGH_THRESHOLD){
			similarityBuffer[9] = 1;
			countExit = Math.min(countExit + 1, 3);
			countEntrance = Math.min(countEntrance + 1, 3);
		}
		else{
			similarityBuffer[9] = 0;
			countExit = Math.max(countExit - 1, 0);
			countEntrance = 0;
		}
		int countSimi = 0;
		for (ithCount = 0; ithCount < 10; ithCount++){
			countSimi += similarityBuffer[ithCount];
		}

		ALLog.debug(TAG, "Average Similarity: " + avgSimilarity + ", High Simi Count: " + countSimi + 
									" Exit certainty: " + countExit + ", Entrance centainty: " + countEntrance);
		
		boolean isWifiStrongNow = thisStrength > ALConfig.GOOD_WIFI_STRENGTH?true:false;
		// The strong access point counts as changed when fewer than three buffered scans contained
		// the current strongest BSSID.
		boolean isStrongAPChanged = macmatch < 3 ? true:false;
		int currentGpsState = gpsState;
		// An exit needs all four conditions at once; on every other call WIFI_EXIT is cleared.
		if (countExit == 0 && currentGpsState == ALConstant.GPS_STATE_OFF && ( !isWifiStrongNow && isStrongAPChanged)){
			ALLog.debug(TAG, "wifi decrease trigger");
			ALFlags.WIFI_EXIT.set(true);
			countEntrance = 0;
		} else{		
			ALFlags.WIFI_EXIT.set(false);
		}


		// An entrance needs three high-similarity scans in a row while GPS is waking or on. Firing
		// resets countExit to 3, so a later exit needs three more low scans.
		if (countEntrance == 3 && (currentGpsState == ALConstant.GPS_STATE_WAKEUP
				|| currentGpsState == ALConstant.GPS_STATE_ON ||
				currentGpsState == ALConstant.GPS_STATE_ON2 ) ){
			ALLog.debug(TAG, "wifi increase trigger");
			ALFlags.WIFI_ENTRANCE.set(true);
			countExit = 3;
		} else {
			ALFlags.WIFI_ENTRANCE.set(false);
		}
    }

	/**
	 * Updates only the WIFI_DISABLED flag, the same way checkWifi does, without scanning. It holds
	 * the flag's monitor while writing.
	 */
	public void updateWifiStatus() {
		boolean wifiStatus = mWifiManager.isWifiEnabled();
		synchronized(ALFlags.WIFI_DISABLED) {
			if (!wifiStatus) {
				ALLog.debug(TAG, "wifi disabled");
				ALFlags.WIFI_DISABLED.set(true);
			} else {
				ALFlags.WIFI_DISABLED.set(false);
			}
		}
		return;
	}

	
	public void checkWifi(int gpsState){
    	//first check if wifi is enabled
    	boolean continueWifiScan = mWifiManager.isWifiEnabled();
    	
    	synchronized(ALFlags.WIFI_DISABLED){
	    	if (!continueWifiScan){
	    		ALLog.debug(TAG, "wifi disabled");
	    		ALFlags.WIFI_DISABLED.set(true);
	    	}
	    	else
	    		ALFlags.WIFI_DISABLED.set(false);
    	}

    	if (continueWifiScan){
			HashMap<String, Object> wfScan = readScan();
			// readScan adds "time" only together with ScanResults, which are empty for an empty or
			// fully filtered scan. A failed scan returns here and skips buffering and the signature
			// comparison.
			if (wfScan == null || !wfScan.containsKey("time"))
				return;
			//skip is wifi scan fails
			lastScanTimeInSec = (int) ((Long) wfScan.get("time")/1000);
			@SuppressWarnings("unchecked")
			List<ScanResult> res = (List<ScanResult>) wfScan.get("ScanResults"); 
			// If Wi-Fi is not considered reliable, an empty list returns early, which skips
			// detection, buffering, the lastScan update and the stay comparison.
			if (res == null || res.size() == 0){
				ALFlags.CURRENT_WIFI_EMPTY.set(true);
				//if wifi unreliable, call detect for empty
				//if it is reliable, we only know that long history is not empty, 
				//which is checked in detect
				if (!ALConfig.WIFI_RELIABLE)
					return;
			}else{
				ALFlags.CURRENT_WIFI_EMPTY.set(false);
			}
			detectWifiDecreased(wfScan, gpsState);

			// The scan is buffered only after detection, so detection always compares against
			// prior scans.
			recentWifiScans.add(wfScan);
    		lastScan = res; 
    	}
    	else{
    		lastScan = null;
    	}
    	//compare the current scan with the stay wifi signature
    	compareCurrentWithLatestStayWifiSignature(); 
	}
	
    /**
     * Rebuilds the signature as the union of BSSIDs from buffered scans whose time lies within the
     * last 300000 ms (five minutes) and not in the future.
     */
    public void initStayWifiSignature(){
    	if (null != mStayWifiSignature){
	    	mStayWifiSignature.clear();
	    	int len = 0;
	    	if (recentWifiScans != null && recentWifiScans.size() != 0){
	    		len = recentWifiScans.size();
	    		long now = System.currentTimeMillis();
	    		for (int i = 0; i < len; i++) {
					HashMap<String, Object> scan = recentWifiScans.get(i);
					if (scan == null)
						continue;
					Long t = (Long) scan.get("time");
					if (t == null || (long) t > now || (now - (long) t > 300000))
						continue;
					@SuppressWarnings("unchecked")
					List<ScanResult> res = (List<ScanResult>) scan.get("ScanResults"); 
					for (ScanResult sr : res){
						String mac = sr.BSSID; 
						mStayWifiSignature.put(mac, sr);
					}
	    		}
	    	}
	    	
	    	Set<String> mKeySet = mStayWifiSignature.keySet();
	    	StringBuilder sb = new StringBuilder();
	    	sb.append("mStayWifiSignature: ");
	    	for( String s : mKeySet){
	    		sb.append(s).append(",");
	    	}
	    	sb.append("\n");
	    	ALLog.debug(TAG, sb.toString());
    	}
    }
    public void updateStayWifiSignature(){
    }

    /**
     * Reports disjoint only when the signature and lastScan are both non-empty and share no BSSID;
     * every other case stores false.
     */
    public boolean compareCurrentWithLatestStayWifiSignature(){
    	boolean isDisjoint = false;
    	if (null != mStayWifiSignature && lastScan != null){
    		Set<String> wifiIntersect = new HashSet<String>(mStayWifiSignature.keySet());
    		int stayWifiSize = wifiIntersect.size();
    		//lastScan
    		Set<String> lastScanKeySet = new HashSet<String>();
    		for (ScanResult sr: lastScan){
    			String mac = sr.BSSID;
    			lastScanKeySet.add(mac);
    		}
    		if (stayWifiSize != 0 &&  lastScanKeySet.size() != 0)
    		{
	    		wifiIntersect.retainAll(lastScanKeySet);
	    		if (wifiIntersect.size() == 0)
	    			isDisjoint = true;
    		
		    	ALLog.debug(TAG, "compareWifiSignature: stay size:"+Integer.toString(stayWifiSize)+
		    			    ", scan size:"+Integer.toString(lastScanKeySet.size())+
		    			    ", isDisjoint: "+Boolean.toString(isDisjoint));
    		}
    	}
    	setDisjointFromKnownStay(isDisjoint);
    	return isDisjoint;
    }
    
    public void clearStayWifiSignature(){
    	if (null != mStayWifiSignature)
    		mStayWifiSignature.clear();
    }
    
    /**
     * Sorts by level, strongest first. Example: -50 and -70 give -70-(-50) = -20, so -50 sorts
     * first.
     */
    public class MySignalComparator implements Comparator<ScanResult> {
		@Override
		public int compare(ScanResult object1, ScanResult object2) {
			int l1 = object1.level;
			int l2 = object2.level;
			//descending order
			return l2 - l1;
		}
    }
    
    /**
     * Tracks a running mean level per SSID across calls. counter holds the number of accepted
     * scans, and wifiList starts null until clear creates it.
     */
    public static class ALRecentWifiList{
    	private ArrayList<WifiRank> wifiList;
    	private int counter = 0; 
    	
    	public void RecentWifiList(){
			clear();
    	}
    	
    	/**
    	 * Returns false for null or empty input and on the first call, which only seeds and sorts
    	 * the list. Later calls return true when none of the first three listed access points
    	 * appears with a level above MIN_WIFI_STRENGTH.
    	 */
    	public boolean insertWithConflicts(List<ScanResult> scanResults){
    		if (scanResults == null){
    			return false;
    		}
    		if (scanResults.size() == 0){
    			return false;
    		}
    		if(wifiList == null){
    			clear();
    		}
    		if(counter == 0){
    			for(ScanResult r : scanResults){	
    				WifiRank wr = new WifiRank();
    				wr.setLevel(r.level);
    				wr.setName(r.SSID);
    				wr.setAccessPoint(r.BSSID);
    				this.wifiList.add(wr);
    			}
    			Collections.sort(this.wifiList, new WifiComparator());
    			this.counter++;
    			return false;
    		}
    		int foundWifi = 0;
    		// The presence check matches by BSSID, while the averaging below matches by SSID.
    		for(int i = 0; i < 3 && i < this.wifiList.size(); i++){
    			String ap = this.wifiList.get(i).getAccessPoint();
    			boolean findMatch = false;
    			for(ScanResult r : scanResults){
    				if(r.BSSID.equals(ap) && r.level > ALConfig.MIN_WIFI_STRENGTH){
    					findMatch = true;
    					break;
    				}
    			}
    			if(findMatch) foundWifi++;
    		}
    		for(ScanResult r : scanResults){
    			WifiRank wr = null;
    			float level = 0;
    			for(int i = 0; i < wifiList.size(); i++){
    				WifiRank candidate = wifiList.get(i);
    				if(candidate.getName().equals(r.SSID)){
    					wr = candidate;
    					// Weights the stored mean by counter, the number of earlier scans, so the
    					// update is (old*counter + new)/(counter+1). Example: old -60 with counter
    					// 2 and new -66 gives (-120-66)/3 = -62.
    					level += wr.getLevel()*counter;
    					break;
    				}
   				}
    			// Entries that are new after the first call are appended unsorted, so list order
    			// after index 0 is not strictly by level.
    			if(wr == null){
    				wr = new WifiRank();
    				wr.setLevel(r.level);
    				wr.setName(r.SSID);
    				wr.setAccessPoint(r.BSSID);
    				this.wifiList.add(wr);
    			}
    			else{
    				//running average of the level
    				level += r.level;
    				level /= counter+1;
    				wr.setLevel(level);
    			}
    		}
    		// counter advances once per scan, so several BSSIDs sharing one SSID in the same scan
    		// are all averaged with the same weight.
    		this.counter++;
    		if(foundWifi == 0){
    			return true;
    		}
    		return false;
    	}
    	
    	public void clear(){
    		this.wifiList = new ArrayList<WifiRank>();
    		this.counter = 0;
    	}
    	
    	public ArrayList<WifiRank> getList(){
    		return this.wifiList;
    	}
    	
		public class WifiComparator implements Comparator<WifiRank> {
			@Override
			public int compare(WifiRank rank1, WifiRank rank2) {
				float l1 = rank1.getLevel();
				float l2 = rank2.getLevel();
				//descending order
				return  Math.round(l2*1000000 - l1*1000000);
			}
		}

    	/**
    	 * Holds an SSID, its averaged level, and the BSSID of the entry that first created it.
    	 */
    	public static class WifiRank{
    		
    		private String name;
    		private float level;
    		private String accessPoint;
    		
    		public String getName(){
    			return name;
    		}
    		
    		public float getLevel(){
    			return level;
    		}
    		
    		public void setName(String n){
    			this.name = n;
    		}
    		
    		public void setLevel(float l){
    			this.level = l;
    		}
    		
    		public  void setAccessPoint(String a) {
    			this.accessPoint = a;
    		}
    		
    		public String getAccessPoint() {
    			return this.accessPoint;
    		}
    	}

    }
}
