/*
 * Gives the rest of the app one shared entry point to the NativeGpsEngine calls for GPS reading,
 * trace collection and storage, edog data and TTS playback, while live position and GPS status
 * come from GpsManager instead. Most methods look up NativeGpsEngine for the stored context and
 * forward the call, and many turn a false or negative result into an SCException with a localized
 * message. initGPS starts GpsManager, passes the status listener to both GpsManager and the
 * engine, and restores play mode, play role and the around flag from default SharedPreferences.
 * Trace readers hand the engine fixed-size arrays and return only the prefix it reports as filled.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.autonavi.smartcd.R;
import com.autonavi.smartcd.model.CollectOption;
import com.autonavi.smartcd.model.EdogBaseInfo;
import com.autonavi.smartcd.model.EdogShowInfo;
import com.autonavi.smartcd.model.EyeInfoListener;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.IntValue;
import com.autonavi.smartcd.model.PlayMode;
import com.autonavi.smartcd.model.PlayRole;
import com.autonavi.smartcd.model.PointCoord;
import com.autonavi.smartcd.model.SCException;
import com.autonavi.smartcd.model.StringValue;
import com.autonavi.smartcd.model.TTSOptions;
import com.autonavi.smartcd.model.TopProvince;
import com.autonavi.smartcd.model.TraceAndEdogInfo;
import com.autonavi.smartcd.model.TraceEdogInfo;
import com.autonavi.smartcd.model.TracePointInfo;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.model.UserInfo;
import com.autonavi.smartcd.ui.activity.EyeBroadcastActivity;
import com.autonavi.smartcd.utils.Const;
import com.autonavi.smartcd.utils.DeviceUtils;
import com.autonavi.smartcd.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GpsEngineManager {

    /**
     * Capacity of each batch buffer in getTraceAndEdogPoints and of the array in
     * getEdogAroundInfos; a trace batch that returns fewer points than this is taken as the last
     * one.
     */
    private static final int POINT_GROUP_SIZE = 100;
    /**
     * Set once per instance in the constructor, always ending in "/data/", on the app's SD card
     * path when DeviceUtils.checkSDCard passes and under the system data directory otherwise.
     */
    private String dataPath;
    /**
     * Public flag; within this class it is only cleared, by destroyGPSEngine.
     */
    public boolean isEngineReady = false;
    /**
     * Both download flags start true and change only through their setters; the class reads them
     * only in the matching getters.
     */
    private boolean isDownloadEdogGrid = true;
    private boolean isDownloadTopGrid = true;
    /**
     * Single shared instance. It keeps the Context from the first getInstance call, and later
     * Context arguments are ignored until destroyGPSEngine clears the instance.
     */
    private static GpsEngineManager mInstance;
    private Context mContext;
    private UserInfo mUserInfo;
    /**
     * Fixed capacity used for both the count holder and the array in getTopProvinceList.
     */
    private static final int TOP_PROVINCE_SIZE = 33;
    /**
     * Reloaded from the "PlayAround" preference, default false, on every initGPS call.
     */
    public boolean isPlayAround;
    public boolean isActivityVisible;
    /**
     * Gate for collectTracePoint, set by startCollection and cleared by stopCollection; it starts
     * false, so no point reaches the engine before startCollection.
     */
    private boolean isCollecting;


    /**
     * Runs once per instance, so a storage change after creation does not move dataPath until
     * destroyGPSEngine and a new getInstance.
     */
    private GpsEngineManager(Context context) {
        mContext = context;
        if (DeviceUtils.checkSDCard(mContext)) {
            dataPath = Const.APP_SDCARD_PATH + "/data/";
        } else {
            dataPath = Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
        File dataFile = new File(dataPath);
        // mkdirs also creates any missing parent directories, so the whole path exists afterwards
        // when creation succeeds.
        if(!dataFile.exists()) {
        	dataFile.mkdirs();
        }
    }

    /**
     * Creates the instance lazily on the first call and returns that same object until
     * destroyGPSEngine resets the static field.
     */
    public static GpsEngineManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GpsEngineManager(context);
        }
        return mInstance;
    }

    /**
     * Unlike blendTopData, a false result from DM_BlendTopData here becomes an SCException.
     */
    public void blendEdogData(String filePath) throws SCException {
        // Type 2 is the one the top-data types (1 grid, 3 whole, 4 province) leave free.
        if (!DM_BlendTopData(filePath, 2)) {
        	throw new SCException(mContext.getString(R.string.blend_edog_grid_failed));
        }
    }
    
    public void blendTopData(String filePath) throws SCException {
        DM_BlendTopData(filePath, 1);
    }

    /**
     * The message ends with the id, so traceId 7 gives the localized text followed by "[ID=7]".
     */
    public void deleteTrace(int traceId) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).delTrace(traceId);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.delete_trace_failed) + "[ID=" + traceId + "]");
    	}
    }

    /**
     * Drops only the static reference and the ready flag; no exit call such as GPSExit, TC_Exit,
     * DM_Exit, ED_Exit or NS_TTS_Exit is made, so those must be called separately.
     */
    public void destroyGPSEngine() {
        mInstance = null;
        isEngineReady = false;
    }

    /**
     * Stops GpsManager only; the engine-side GPSExit is a separate call.
     */
    public void exitGPS() {
        GpsManager.getInstance().exitGps();
    }

    /**
     * Any negative id counts as failure and 0 is returned as valid; getWritableTraceId makes the
     * same call but returns negatives unchanged.
     */
    public int getCurrentTraceId() throws SCException {
        int id = NativeGpsEngine.getInstance(mContext).getWritableTraceId();
        if (id < 0) {
        	throw new SCException(mContext.getString(R.string.get_current_traceid_failed));
        }
        return id;
    }

    public List<EdogBaseInfo> getEdogAroundInfos() {
    	EdogBaseInfo[] info = new EdogBaseInfo[POINT_GROUP_SIZE];
    	int count = 0;
    	List<EdogBaseInfo> infos = Arrays.asList(info).subList(0, count);
    	return infos;
    }

    public int getEdogVersionInfo() {
        return NativeGpsEngine.getInstance(mContext).DMGetTopVersionInfo(Const.EDOG_FILEPATH);
    }

    /**
     * Returns null while GpsManager.isInitGps is false; otherwise it returns GpsManager's own
     * GpsInfo object, so later location updates show through the same reference.
     */
    public GpsInfo getGpsInfo() {
    	GpsInfo gpsInfo = null;
        if (GpsManager.isInitGps) {
        	gpsInfo = GpsManager.getInstance().gpsInfo;
        }
        return gpsInfo;
    }

    /**
     * Reads GpsManager's status field directly, with no engine call.
     */
    public int getGPSStatus() {
        return GpsManager.getInstance().mGpsStatus;
    }

    /**
     * The engine fills up to recordCount slots and returns how many; the traceId holder is passed
     * along and logged after the call. For recordCount 100 and rCount 37 the list covers indices 0
     * to 36. It is a fixed-size view of the array, so add and remove throw
     * UnsupportedOperationException, and an rCount above recordCount makes subList throw
     * IndexOutOfBoundsException.
     */
    public List<TracePointInfo> getPoints(int recordCount, IntValue traceId) throws SCException {
    	TracePointInfo[] tempPoints = new TracePointInfo[recordCount];
    	int rCount = NativeGpsEngine.getInstance(mContext).getTracePoints(tempPoints, recordCount, traceId);
        LogUtils.e("GET ==== rCount = " + rCount + "; traceId = " + traceId.value);
    	if (rCount < 0) {
    		throw new SCException(mContext.getString(R.string.read_points_failed));
    	}
    	List<TracePointInfo> points = Arrays.asList(tempPoints).subList(0, rCount);
    	return points;
    }

    /**
     * The engine fills the new TraceSummary in place; a false return throws instead of giving back
     * a partly filled object.
     */
    public TraceSummary getSpecifTraceSummary(int traceId) throws SCException {
        TraceSummary summary = new TraceSummary();
        boolean result = NativeGpsEngine.getInstance(mContext).getSpecifTraceSummary(traceId, summary);
        if (!result) {
        	throw new SCException(mContext.getString(R.string.get_specif_tracesummary_failed));
        }
        return summary;
    }

    public List<TopProvince> getTopProvinceList() throws SCException {
        IntValue value = new IntValue(TOP_PROVINCE_SIZE);
        TopProvince[] arr = new TopProvince[TOP_PROVINCE_SIZE];
        boolean isListRead = false;
        if(!isListRead) {
        	throw new SCException(mContext.getString(R.string.get_top_province_list_failed));
        }
        List<TopProvince> list = Arrays.asList(arr);
        return list;
    }

    /**
     * Same engine call as getEdogVersionInfo, pointed at Const.TOP_FILEPATH instead of
     * Const.EDOG_FILEPATH.
     */
    public int getTopVersionInfo() {
        return NativeGpsEngine.getInstance(mContext).DMGetTopVersionInfo(Const.TOP_FILEPATH);
    }

    /**
     * Reads a trace in batches of POINT_GROUP_SIZE. Only the first call uses the caller's isFirst,
     * and later calls pass false. The loop stops only on a batch with fewer than 100 trace points;
     * edog counts play no part. For 250 points the batches are 100, 100 and 50, so there are three
     * calls. For exactly 200 points a third call runs and must report fewer than 100 before the
     * loop ends.
     */
    public TraceAndEdogInfo getTraceAndEdogPoints(int traceId, boolean isFirst) throws SCException {
    	TraceAndEdogInfo result = new TraceAndEdogInfo();
    	boolean isFinished = false;
		boolean isFirstGroup = isFirst;
    	while(!isFinished) {
    		PointCoord[] tracePoints = new PointCoord[POINT_GROUP_SIZE];
            TraceEdogInfo[] traceEdogs = new TraceEdogInfo[POINT_GROUP_SIZE];
            // Each count starts at the buffer capacity and is read back after the call as the
            // number of entries filled in that batch.
            IntValue tracePointCnt = new IntValue(POINT_GROUP_SIZE);
            IntValue eDogCnt = new IntValue(POINT_GROUP_SIZE);
            
            boolean traceInfo = NativeGpsEngine.getInstance(mContext).getTraceInfo(traceId, 
            		tracePoints, traceEdogs, tracePointCnt, eDogCnt, isFirstGroup);
            if (!traceInfo) {
            	throw new SCException(mContext.getString(R.string.get_trace_edog_points_failed));
            }
            if (isFirstGroup) {
            	isFirstGroup = false;
            }
            // The lists are created on the first pass, so a successful return always has non-null
            // point and edog lists, even when they are empty.
            if (result.getPoints() == null) {
            	result.setPoints(new ArrayList<PointCoord>());
            }
            if(result.getEdogs() == null) {
            	result.setEdogs(new ArrayList<TraceEdogInfo>());
            }
            // addAll copies the subList entries into the result lists, so the fresh arrays made on
            // each pass do not need to outlive the loop.
            List<PointCoord> points = Arrays.asList(tracePoints).subList(0, tracePointCnt.value);
            result.getPoints().addAll(points);
            List<TraceEdogInfo> edogs = Arrays.asList(traceEdogs).subList(0, eDogCnt.value);
            result.getEdogs().addAll(edogs);
            if (tracePointCnt.value < POINT_GROUP_SIZE) {
            	isFinished = true;
            }
    	}
    	return result;
    }

    /**
     * Walks the engine's array from the last slot to the first, which reverses its order and drops
     * null slots. For traceCount 3 with [A, B, null] filled, the result is [B, A]. The updated
     * tCount is not read; nulls alone mark empty slots. Each summary takes its addresses from the
     * first entry in old with the same traceId, and the summary objects are changed in place.
     */
    public List<TraceSummary> getTraceSummaries(int traceCount, List<TraceSummary> old)
    		throws SCException {
    	IntValue tCount = new IntValue(traceCount);
    	TraceSummary[] traceSummary = new TraceSummary[traceCount];
        boolean isSuccessful = NativeGpsEngine.getInstance(mContext).
                getTraceSummary(traceSummary, tCount);
        if (!isSuccessful) {
            throw new SCException(mContext.getString(R.string.get_tracesummary_failed));
        }
        List<TraceSummary> result = new ArrayList<TraceSummary>();
        for (int i = traceSummary.length -1; i >= 0; i--) {
            TraceSummary summary = traceSummary[i];
            if (summary == null) continue;
            if (old != null && !old.isEmpty()) {
                // 沿用旧列表中同一轨迹的起终点地址
                for (TraceSummary t : old) {
                    if(t == null) continue;
                    if (t.traceId == summary.traceId) {
                        summary.startAddress = t.startAddress;
                        summary.endAddress   = t.endAddress;
                        break;	
                    }
                }
            }
            result.add(summary);
        }
        return result;
    }

    /**
     * Falls back to a placeholder whose username is "nouser" whenever no user is set, including
     * after initGPS was given null.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
            mUserInfo.username = "nouser";
        }
        return mUserInfo;
    }

    /**
     * GpsManager is started before the engine gets the status listener. The stored role goes
     * straight to TTS_SetPlayRole and skips the range check in setPlayRole, so a stored 9 reaches
     * the engine as 0, while setPlayRole(9) would send 3.
     */
    public void initGPS(UserInfo userInfo, EyeInfoListener eyeInfoListener,
                        OnStatusChangeListener statusChangeListener) throws SCException {
        mUserInfo = userInfo;

        GpsManager.getInstance().initGps(mContext, statusChangeListener);
        NativeGpsEngine.getInstance(mContext).setOnStatusChangeListener(statusChangeListener);

        // TraceMount reaches the engine with EdogService's CollectOption, before this call.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        isPlayAround = sp.getBoolean("PlayAround", false);
        setPlayMode(sp.getInt("PlayMode", PlayMode.PLAYMODE_NORMAL));
        TTS_SetPlayRole(sp.getInt("PlayRole", PlayRole.ROLE_MANDARIN));
    }

    public boolean isDownloadEdogGrid() {
        return isDownloadEdogGrid;
    }

    public boolean isDownloadTopGrid() {
        return isDownloadTopGrid;
    }

    /**
     * True only when the engine reports exactly 4 for the edog file; isTopVersionLatest does the
     * same check for the top file.
     */
    public boolean isEdogVersionLatest() {
        return getEdogVersionInfo() == 4;
    }

    public boolean isTopVersionLatest() {
        return getTopVersionInfo() == 4;
    }

    /**
     * Same as addPlayContent.
     */
    public void playTTS(String content, int priority) {
        addPlayContent(content, priority);
    }

	/**
	 * Writes straight into GpsManager's public activity field.
	 */
	public void setActivity(EyeBroadcastActivity activity){
		GpsManager.getInstance().mActivity = activity;
	}
	
    public void setIxnoriaStatus(int motionStatus, int moveStatus) throws SCException {
        // No native takes it: the engine reads the run state from GpsInfo.runState with each point.
    }

    public void setDownloadEdogGrid(boolean isDownload) {
        isDownloadEdogGrid = isDownload;
    }


    public void setDownloadTopGrid(boolean isDownloadTopGrid) {
        this.isDownloadTopGrid = isDownloadTopGrid;
    }

    public void setGPSStatus(int status) {
    }

    /**
     * Ignores the engine's boolean result, whereas ED_SetPlayMode throws on false.
     */
    public void setPlayMode(int mode) {
        NativeGpsEngine.getInstance(mContext).EDSetPlayMode(mode);
    }

    public void setPlayRole(int role) {
        // Roles outside 0..6 become 0. The value goes to the engine through the mapping in
        // TTS_SetPlayRole.
        role = (role > 6 || role < 0) ? 0 : role;
        // For example, role -1 becomes 0, which TTS_SetPlayRole sends to the engine as 3.
        TTS_SetPlayRole(role);
    }

    /**
     * The cast picks the long overload, which narrows back to int for the engine; without it this
     * method would call itself.
     */
    public void setVolumn(int volumn) {
        setVolumn((long) volumn);
    }

    /**
     * Only opens the collectTracePoint gate; engine-side collection is set up through TC_Init.
     */
    public void startCollection() throws SCException {
        isCollecting = true;
    }

    public void stopCollection() throws SCException {
    	isCollecting = false;
    }

    /**
     * Returns true or throws, never false. notifyUpload, getTraceSummary, getTraceInfo, delTrace,
     * getSpecifTraceSummary, DM_Init, DM_SetCallBack, ED_Init and ED_SetPlayMode follow the same
     * pattern.
     */
    public boolean TC_Init(String workPath, CollectOption collectOption) throws SCException{
    	boolean result = NativeGpsEngine.getInstance(mContext).TCInit(workPath, collectOption);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
        return result;
    }

    public void TC_Exit() throws SCException{
    	NativeGpsEngine.getInstance(mContext).TCExit();
    }

    public boolean collectTracePoint(GpsInfo info, TraceEdogInfo traceEdogInfo) {
    	// The && short-circuits, so while not collecting the engine is never called and false
    	// comes back.
    	boolean result = isCollecting && NativeGpsEngine.getInstance(mContext).collectTracePoint(info, traceEdogInfo);
    	return result;
    }

    /**
     * Raw form of getPoints: the caller supplies the array and gets the engine's count unchecked,
     * negatives included.
     */
    public int getTracePoints(TracePointInfo[] tracePoints, int recordCount, IntValue traceId) throws SCException{
        int result = NativeGpsEngine.getInstance(mContext).getTracePoints(tracePoints, recordCount, traceId);
        return result;
    }

    public boolean notifyUpload(boolean uploadFlag) throws SCException{
    	boolean result = NativeGpsEngine.getInstance(mContext).notifyUpload(uploadFlag);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    /**
     * Raw single call behind getTraceSummaries, with no reversal, null filtering or address
     * carry-over.
     */
    public boolean getTraceSummary(TraceSummary[] traceSummary, IntValue traceCnt) throws SCException{
    	boolean result = NativeGpsEngine.getInstance(mContext).getTraceSummary(traceSummary, traceCnt);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    /**
     * One batch only; getTraceAndEdogPoints repeats this same engine call until the batch comes
     * back short.
     */
    public boolean getTraceInfo(int traceId, PointCoord[] tracePoints, 
    		TraceEdogInfo[] traceEdogs, IntValue tracePointCnt, IntValue eDogCnt, boolean isFirstGroup) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).getTraceInfo(traceId, tracePoints, traceEdogs, tracePointCnt, eDogCnt, isFirstGroup);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    /**
     * Same engine call as deleteTrace, but the message does not include the id.
     */
    public boolean delTrace(int traceId) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).delTrace(traceId);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    /**
     * Unlike getCurrentTraceId, a negative id is returned as-is.
     */
    public int getWritableTraceId() throws SCException {
    	int result = NativeGpsEngine.getInstance(mContext).getWritableTraceId();
    	return result;
    }

    public boolean getSpecifTraceSummary(int traceId, TraceSummary traceSummary) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).getSpecifTraceSummary(traceId, traceSummary);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }
    
    public boolean DM_Init(String basePath) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).DMInit(basePath);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    public void DM_Exit() throws SCException {
    	NativeGpsEngine.getInstance(mContext).DMExit();
    }

    public boolean DM_SetCallBack(EyeInfoListener eyeInfo) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).DMSetCallBack(eyeInfo);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }
    
    /**
     * Accepts any path; getEdogVersionInfo and getTopVersionInfo call the engine the same way with
     * fixed paths.
     */
    public int DM_GetTopVersionInfo(String topPath) throws SCException {
        int result = NativeGpsEngine.getInstance(mContext).DMGetTopVersionInfo(topPath);
    	return result;
    }

    /**
     * Passes the engine result through without throwing; blendEdogData adds the failure check, and
     * blendTopData drops the result.
     */
    public boolean DM_BlendTopData(String startPath, int blendType) throws SCException {
        boolean result = NativeGpsEngine.getInstance(mContext).DMBlendTopData(startPath, blendType);
    	return result;
    }
    
    public boolean ED_Init() throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).EDInit();
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    public void ED_Exit() throws SCException {
    	NativeGpsEngine.getInstance(mContext).EDExit();
    }

    public boolean ED_SetPlayMode(int playMode) throws SCException {
    	boolean result = NativeGpsEngine.getInstance(mContext).EDSetPlayMode(playMode);
    	if (!result) {
    		throw new SCException(mContext.getString(R.string.stop_collection_failed));
    	}
    	return result;
    }

    public boolean ED_GetEdogGuideInfo(int longitude, int latitude, int angle, int speed, 
              StringValue playContent, EdogShowInfo edogShowInfo) {
        // The boolean goes straight back to the caller with no exception; longitude and latitude
        // are ints, as GpsInfo holds them.
        boolean result = NativeGpsEngine.getInstance(mContext).EDGetEdogGuideInfo
        		(longitude, latitude, angle, speed, playContent, edogShowInfo);
        return result;
    }
    
    
	  /**
	   * 功能介绍: TTS初始化
	   * 输入参数: initInfo：TTS初始化选项
	   * 返回结果: true：初始化成功
	   *           false：初始化失败
	   */
    public boolean NS_TTS_Init(TTSOptions initInfo) {
        // Returns the engine result directly instead of throwing on false.
        return NativeGpsEngine.getInstance(mContext).TTSInit(initInfo);
    }

	  /**
	   * 功能介绍: TTS资源释放
	   */
    public void NS_TTS_Exit() {
    	NativeGpsEngine.getInstance(mContext).TTSExit();
    }

	  /**
	   * 功能介绍: 添加TTS播放内容
	   * 输入参数: strMessage：播报内容
	   *           priority：播报内容的优先级
	   */
    public void addPlayContent(String strMessage, int priority) {
        NativeGpsEngine.getInstance(mContext).TTSAddPlayContent(strMessage, priority);
    }

	  /**
	   * 功能介绍: 停止播放
	   * 输入参数: priority：停止该优先级内的播音
	   *           stopCurrent：是否停止当前正在播音的优先级
	   */
    public void stopPlay(int priority, boolean stopCurrent) {
        NativeGpsEngine.getInstance(mContext).TTSStopPlay(priority, stopCurrent);
    }

	  /**
	   * 功能介绍: 设置播报音量大小
	   * 输入参数: volumn：设置的音量大小
	   */
    public void setVolumn(long volumn) {
        // The (int) cast keeps only the low 32 bits, so 4294967296L reaches the engine as 0.
        NativeGpsEngine.getInstance(mContext).TTSSetVolumn((int)volumn);
    }

	   /**
	    * 功能介绍: 获取播报音量大小
	    */
    public long getVolumn() {
        return NativeGpsEngine.getInstance(mContext).TTSGetVolumn();
    }

	   /**
	    * 功能介绍: 设置静音
	    * 输入参数: isMute：true：表示静音状态
	    *                   false：表示取消静音状态
	    */
    public void setMuteVolumn(boolean isMute) {
        NativeGpsEngine.getInstance(mContext).TTSSetMuteVolumn(isMute);
    }

	  /**
	   * 功能介绍: 获取静音状态
	   * 返回结果: true：静默状态
	   *           false：播放状态
	   */
    public boolean isMuteVolumn() {
        return NativeGpsEngine.getInstance(mContext).TTSIsMuteVolumn();
    }

	  /**
	   * 功能介绍: 播放提示音
	   * 输入参数: voiceType：提示音的ID
	   */
    public void playTTSVoice(long voiceType) {
        NativeGpsEngine.getInstance(mContext).TTSPlayTTSVoice(voiceType);
    }

	  /**
	   * 功能介绍: 注册提示音的播放内容
	   * 输入参数: voiceId：提示音的ID
	   *           strTTSContent：播放内容
	   */
    public void regTTSVoice(long voiceId, String strTTSContent) {
        NativeGpsEngine.getInstance(mContext).TTSRegTTSVoice(voiceId, strTTSContent);
    }

	  /**
	   * 功能介绍: 设置播报角色
	   * 输入参数: role：播报角色ID
	   */
    public void TTS_SetPlayRole(int role) {
        // Maps roles 0 to 6 to the engine values 3, 11, 14, 15, 22, 24 and 25. Any other input
        // leaves iRole at 0, which is sent as-is. getPlayRole holds the inverse table, so adding a
        // role means updating both switches.
        int iRole = 0;
        switch(role) {
        	case 0: iRole = 3; break;
        	case 1: iRole = 11; break;
        	case 2: iRole = 14; break;
        	case 3: iRole = 15; break;
        	case 4: iRole = 22; break;
        	case 5: iRole = 24; break;
        	case 6: iRole = 25; break;
        }
        NativeGpsEngine.getInstance(mContext).TTSSetPlayRole(iRole);
    }

	  /**
	   * 功能介绍: 获取播报角色
	   * 返回结果: 返回角色ID，未知角色返回0
	   */
    public int getPlayRole() {
        // An engine value outside the table maps to 0, the same result as engine value 3, so
        // callers cannot tell role 0 apart from an unknown role.
        int iRole = NativeGpsEngine.getInstance(mContext).TTSGetPlayRole();
        int enRole = 0;
        switch(iRole) {
        	case 3: enRole = 0; break;
        	case 11: enRole = 1; break;
        	case 14: enRole = 2; break;
        	case 15: enRole = 3; break;
        	case 22: enRole = 4; break;
        	case 24: enRole = 5; break;
        	case 25: enRole = 6; break;
        }
        return enRole;
    }

	   /**
	    * 功能介绍: 设置播报语速
	    * 输入参数: unSpeedGrade：播报语速
	    */
    public void setSoundSpeed(int unSpeedGrade) {
        NativeGpsEngine.getInstance(mContext).TTSSetSoundSpeed(unSpeedGrade);
    }

    /**
     * Returns the Context captured when the shared instance was created.
     */
    public Context getContext() {
		return mContext;
	}

	/**
	 * Pass-through; GPSGetGpsState and GPSExit likewise return or forward the engine's own result.
	 */
	public boolean GPSInit(String workPath) {
		return NativeGpsEngine.getInstance(mContext).GPSInit(workPath);
    }

    public boolean GPSGetGpsState(IntValue state) {
    	return NativeGpsEngine.getInstance(mContext).GPSGetGpsState(state);
    }
    
    public boolean GPSGetGpsInfo(GpsInfo gps) {
		boolean isRead = NativeGpsEngine.getInstance(mContext).GPSGetGpsInfo(gps);
        // Coordinates are converted whether or not isRead is true. When the read fails, gps ends up
        // holding its previous values in converted form, so callers should check isRead first.
        IntValue encryptedLon = new IntValue(0), encryptedLat = new IntValue(0);
        // gps must be non-null, since its fields are read and written after the engine call.
        NativeGpsEngine.getInstance(mContext).GPSEncryptGpsCoord(gps.longitude, gps.latitude, encryptedLon, encryptedLat);
        gps.longitude = encryptedLon.value;
        gps.latitude = encryptedLat.value;
    	return isRead;
    }

    public void GPSExit() {
        NativeGpsEngine.getInstance(mContext).GPSExit();
    }
}
