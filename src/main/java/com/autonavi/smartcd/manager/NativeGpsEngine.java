package com.autonavi.smartcd.manager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.autonavi.smartcd.model.CollectOption;
import com.autonavi.smartcd.model.EdogShowInfo;
import com.autonavi.smartcd.model.EyeInfoListener;
import com.autonavi.smartcd.model.GpsInfo;
import com.autonavi.smartcd.model.IntValue;
import com.autonavi.smartcd.model.PointCoord;
import com.autonavi.smartcd.model.StringValue;
import com.autonavi.smartcd.model.TTSOptions;
import com.autonavi.smartcd.model.TraceEdogInfo;
import com.autonavi.smartcd.model.TracePointInfo;
import com.autonavi.smartcd.model.TraceSummary;
import com.autonavi.smartcd.utils.LogUtils;

import java.io.IOException;

/**
 * Native引擎调用类
 */
final class  NativeGpsEngine{

	private Context mContext = null;
	private float fSoundValueLevel = 1.0f;
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	private static int mSampleRate = 16000;
	private String 		strWorkPath = "";
	private static  NativeGpsEngine instance;

	private OnStatusChangeListener onStatusChangeListener;

	/**
	 * 单例
	 */
	public static NativeGpsEngine getInstance(Context context){
		// Created on first call. The context passed then is kept, and later contexts are ignored.
		if(instance == null){
			instance = new NativeGpsEngine(context);
		}
		return instance;
	}

	private static final String TAG = "NativeMapEngine";

	/**
	 * Starts the native engine before the audio track exists; the library has already loaded in
	 * the static block.
	 */
	private NativeGpsEngine(Context context){
		mContext = context;
		//创建引擎
		create();

		// The track buffer is four times the platform minimum for 16 kHz mono 16-bit PCM, which
		// runs at 16000 × 2 = 32000 bytes per second.
		int nBufSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mTTSAudio = new AudioTrack(mStreamType, mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,nBufSize * 4, AudioTrack.MODE_STREAM);
	}


	static { //加载jni
		try {
			// Runs once when the class is initialized, before any native method can be called.
			System.loadLibrary("Ele");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 函数功能:获取GPS信息,未初始化时先初始化GPS
	 * @return GPS信息
	 */
	public  GpsInfo GetGpsInfo(){
		// Starts GPS on demand. If no location service exists, isInitGps stays false, so every
		// call repeats initGps.
		if(!GpsManager.isInitGps){
			// The listener is handed over only here; setting a new one after GPS has started does
			// not reach GpsManager.
			GpsManager.getInstance().initGps(mContext,onStatusChangeListener);
		}
		return GpsManager.getInstance().gpsInfo;
	}


	/**
	 * 函数功能:获取当前的声音大小的配置
	 * @return   声音大小(1-9)
	 */
	public int GetSoundValue(){
		// The level is stored as a 0 to 1 gain. 1.0 reads back as 9, and the cast truncates toward
		// zero.
		int nGetValue = (int) (fSoundValueLevel*9.0f);
		return nGetValue;
	}


	/**
	 * 函数功能:获取作业路径
	 * @return   作业路径
	 */
	public String GetWorkPath(){
		return strWorkPath;
	}


	/**
	 * Static and shared by the whole process; built in the constructor.
	 */
	private static AudioTrack mTTSAudio  = null;
	/**
	 * 函数功能:播放PCM语音
	 * @param pData  要播放的PCM数据
	 * @param nLen	数据长度
	 */
	public void PlaySound(byte[] pData, int nLen, int nType) throws IOException{
		if(mTTSAudio  == null)
		{
			LogUtils.e(TAG,"mTTSAudio null" );
			return;
		}

		// A track whose construction failed stays uninitialized, and nothing is played.
		if(mTTSAudio.getState() != AudioTrack.STATE_INITIALIZED )
		{
			LogUtils.e(TAG,"mTTSAudio STATE_INITIALIZED" );
			return ;
		}
		try {
			// Volume is applied on each call, so SetSoundValue takes effect at the next clip.
			mTTSAudio.setStereoVolume(fSoundValueLevel, fSoundValueLevel);
			// Play, then a blocking write of the first nLen bytes, then stop. In streaming mode stop
			// lets the queued data finish. Exceptions are logged and not rethrown.
			mTTSAudio.play();
			mTTSAudio.write(pData, 0, nLen);
			mTTSAudio.stop();

		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			return ;
		}
	}


	/**
	 * 函数功能:播放语音文件
	 * @param strSoundFilePath  语音文件路径
	 */
	public void PlaySoundFile(String strSoundFilePath){
		LogUtils.e(TAG,"PlaySoundFile 0 " + strSoundFilePath );

	}

	/**
	 * 设置监听
	 * @param onChanged
	 */
	public void setOnStatusChangeListener(OnStatusChangeListener onChanged){
		this.onStatusChangeListener = onChanged;
	}


	/**
	 * 函数功能:设置sound声音大小的配置
	 * @param nValue   声音大小(1-9)
	 */
	public void SetSoundValue(int nValue){
		// Maps 1 to 9 onto a gain of 1/9 through 1.0; for example, 9 gives 1.0 and 3 gives about
		// 0.33. Values outside 1 to 9 are stored unchecked.
		fSoundValueLevel =  nValue/9.0f;
	}


	/**
	 * 函数功能:设置作业路径
	 * @param path   作业路径
	 */
	public void SetWorkPath(String path) {
		strWorkPath = path;
	}


	/**
	 * 首次创建对象调用
	 * JNI创建
	 */
	native void create();

	/**
	 *
	 * @return
	 * JNI初始化日常数据引擎
	 */
	native boolean EDInit();

	/**
	 *
	 * JNI卸载日常数据引擎
	 */
	native void EDExit();

	/**
	 *
	 * @param nPlayMode 播放模式
	 * @return
	 * JNI设置播放模式
	 */
	native boolean EDSetPlayMode(int nPlayMode);


	/**
	 * 以下是TTS
	 */
	/**
	 *
	 * @param ttsOpt 语音合成参数
	 * @return
	 * JNI 初始化语音合成引擎
	 */
	native boolean TTSInit(TTSOptions ttsOpt);

	/**
	 *
	 * JNI卸载语音合成引擎
	 */
	native void TTSExit();

	/**
	 *
	 * @param strContent
	 * @param nLevel  提示播放优先级  0 最高 , 9 最低
	 * JNI语音合成的控制（开始合成）
	 */
	native void TTSAddPlayContent(String strContent, int nLevel);

	/**
	 *
	 * @param dwTtsId  语音Id
	 * JNI  播放TTS语音
	 */
	native void TTSPlayTTSVoice(long dwTtsId);

	/**
	 *
	 * @param dwLowID 语音小Id
	 * @param nLevel  语音级别 0最高，9最低
	 * JNI  设置语音级别
	 */
	native void TTSRegTTSVoice(long dwLowID,String nLevel);

	/**
	 *
	 * @param bMute true 静音，false 不静音
	 * JNI静音控制
	 */
	native void TTSSetMuteVolumn(boolean bMute);

	/**
	 *
	 * @return
	 * JNI获取静音状态
	 */
	native boolean TTSIsMuteVolumn();

	/**
	 *
	 * @param nVolum
	 * JNI 音量控制
	 */
	native void TTSSetVolumn(int nVolum);

	/**
	 *
	 * @return
	 * JNI获取当前的音量值
	 */
	native int  TTSGetVolumn();

	/**
	 *
	 * @param nSpeed 音速大小
	 * JNI  音速控制
	 */
	native void TTSSetSoundSpeed(int nSpeed);

	/**
	 *
	 * @param nRole 提示音类型
	 * JNI  提示音控制（男录、女录）
	 */
	native void TTSSetPlayRole(int nRole);

	/**
	 *
	 * @return
	 * JNI  获取当前提示音类型
	 */
	native int TTSGetPlayRole();

	/**
	 *
	 * @param nStage  当前的阶段
	 * JNI 停止播放
	 */
	native void TTSStopPlay(int nStage, boolean bAll);



	native boolean DMBlendTopData(String strTopData,int nType);
	/**
	 * JNI 日常电子眼打开初始化
	 * @param strServerUrl 鹰眼服务器地址
	 */
	native boolean DMInit(String strServerUrl);

	/**
	 * 电子眼退出
	 */
	native void DMExit();

	/**
	 * 获得该引擎当前对应的数据的版本信息。
	 */
	native int 	DMGetTopVersionInfo(String strVerInfo);

	/**
	 * 获取电子眼引导信息
	 * @param nLong  经度
	 * @param nLent  纬度
	 * @param nAngle	方向角
	 * @param nSpeed  车速
	 * @param strGuideText 返回导航提示信息
	 * @param mInfo 	返回在GUI中显示的信息
	 */
	native boolean EDGetEdogGuideInfo(int nLong,int nLent,int nAngle,int nSpeed,StringValue strGuideText,EdogShowInfo mInfo);


	/**
	 * 设置电子眼回调
	 */
	native boolean DMSetCallBack(EyeInfoListener listener);

	/**
	 * JNI将经纬度转换成加密的经纬度
	 */
	native boolean GPSEncryptGpsCoord(int nLong,int nLent,IntValue nEncryptLong,IntValue nEncryptLent);


	/**
	 * 初始化Gps操作
	 * @param strWorkPath(工作路径)
	 * JNI获取GPS功能初始化
	 */
	native boolean GPSInit(String strWorkPath);

	/**
	 * 	退出gps操作
	 */
	native void GPSExit();

	/**
	 *  获取GPS信息
	 * @param objGpsInfo(GPS信息)
	 * JNI获取GPS位置
	 */
	native boolean GPSGetGpsInfo(GpsInfo objGpsInfo);

	/**
	 *  获取GPS状态
	 * @param nGpsState(GPS状态)
	 * JNI获取GPS功能实时状态
	 */
	native boolean GPSGetGpsState(IntValue nGpsState);

	/**
	 * 轨迹模块退出
	 */
	native void TCExit();

	/**
	 * 轨迹初始化
	 */
	native boolean TCInit(String strWroPath,CollectOption objOption);


	/**
	 * 轨迹采集接口
	 */
	native boolean collectTracePoint(GpsInfo gpsInfo,TraceEdogInfo tEdog);

	/**
	 * 获取可写轨迹ID
	 */
	native  int getWritableTraceId();

	/**
	 * 删除轨迹
	 * @param nTraceId 轨迹ID
	 */
	native  boolean delTrace(int nTraceId);

	/**
	 * 获取轨迹点
	 * @param tPointInfo 获取轨迹点 ,nMaxNum 返回的最大点大小,nRealNum 返回的实际大小
	 */
	native  int getTracePoints(TracePointInfo[] tPointInfo,int nMaxNum,IntValue nRealNum);

	/**
	 * 上传轨迹信息
	 */
	native  boolean notifyUpload(boolean bMess);

	/**
	 * 获取轨迹摘要信息
	 * @param bMess 返回轨迹摘要信息
	 */
	native  boolean getTraceSummary(TraceSummary[] bMess,IntValue nRealNum);

	/**
	 * 获取指定轨迹摘要信息
	 * @param nCompTraceId 轨迹ID
	 * @param trace_summary 摘要
	 */
	native  boolean getSpecifTraceSummary(int nCompTraceId,TraceSummary trace_summary);

	/**
	 * 获取指定轨迹信息
	 * @param nCompTraceId 轨迹ID
	 * @param pcTrace 轨迹点
	 * @param edogInfo 事件数组
	 * @param nTrueTraceNum 返回轨迹点的数量
	 * @param nTrueEdogInfo 返回事件数组的数量
	 * @param bProgress
	 */
	native  boolean getTraceInfo(int nCompTraceId,PointCoord[] pcTrace,TraceEdogInfo[] edogInfo,IntValue nTrueTraceNum,IntValue nTrueEdogInfo,boolean bProgress);

}
