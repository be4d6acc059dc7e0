/*
 * Holds the app-wide constants: storage paths on external storage, shared-preference keys,
 * download endpoints, broadcast action names, speech role and GPS state codes, and groups of
 * numeric state codes. Every field is static and fixed when the class first loads, and
 * APP_SDCARD_PATH is read from Environment at that moment. The file paths below are built by
 * joining onto that root. url() is the only code with behaviour: it redirects an endpoint to the
 * host in the smartcd.server system property when that property is set, and otherwise returns it
 * unchanged.
 */
package com.autonavi.smartcd.utils;

import android.os.Environment;

public final class Const {
	/**
	 * A private constructor keeps the class from being instantiated, so members are reached only
	 * statically.
	 */
	private Const() {
	}

	public static final String AUTO_UPLOAD = "autoupload";
	/********************** 程序整体参数设置 ***********************/
	/***********************************************************/

	/** APP SDK 自有初始化图片 ID */
	public static final String EID = "autonavi";
	/** APP SDK 自有 ID */
	public static final String CUSTOM_ID = "com.autonavi.smartcd";
	/** 程序标题 */
	public static final String APP_NAME = "SmartCollection";
	/** 程序根目录 */
	public static final String APP_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/CollectionData/SmartCD/";
	/** 启动动画 多长时间启动进入主页面 */
	public static final long SPLASH_DELAY_TIME = 3000;
	/** 最大轨迹保存数量 */
	public static final int MAX_TRACE_COUNT = 20;
	/** 轨迹间的时间差 */
	public static final int TRACE_TIME_DIFF = 1;
	/** 轨迹间的距离差 */
	public static final int TRACE_DISTANCE_DIFF = 10;
	/** 界面级调试 */
	public static final boolean IS_UI_DEBUG = true;
	/** 输出日志 */
	public static final boolean IS_OUTPUT_LOG = true;
	/** 调试般 */
	public static final boolean IS_DEBUG = true;
	/** 写入Log到SDCard */
	public static final boolean WRITE_LOG_SDCARD = true;

	/********************** 整个软件唯一的一个SharePreference *********************/
	/***********************************************************/
	public static final String SP_KEY_FIRST_IN = "FirstIn";
	// 行程相关
	public static final String SP_KEY_RECORD_TRACE_BOOL = "RecordTrace";
	/**
	 * Preference keys are looked up by exact text. Renaming one orphans any value already stored
	 * under the old text, and two constants with equal text would share one entry.
	 */
	public static final String SP_KEY_TRACE_MOUNT_INT = "TraceMount";
	// EDog
	public static final String SP_KEY_UPLOAD_NET_STATUS_INT = "UploadNetStatus";
	public static final String SP_KEY_EDOG_WHOLE_DOWN = "EdogWholeDownload";
	// 播报模块
	public static final String SP_KEY_PLAY_AROUND_BOOL = "PlayAround";
	public static final String SP_KEY_PLAY_TRAFFIC_BOOL = "PlayTraffic";
	public static final String SP_KEY_PLAY_ROLE_INT = "PlayRole";
	public static final String SP_KEY_PLAY_MODE_INT = "PlayMode";
	public static final String SP_KEY_PLAY_VOLUME = "PlayVolume";

	// 升级版本
	public static final String SP_KEY_CURR_VERCODE_INT = "currVerCode";
	public static final String SP_KEY_EDOG_GRID_DOWNLOAD_INT = "edogGridDown";// VERSION
																				// OF
																				// GRID
																				// EDOG
																				// DOWNLOAD
	public static final String SP_KEY_TOP_GRID_DOWNLOAD_INT = "topGridDown";// VERSION
																			// OF
																			// GRID
																			// TOP
																			// DOWNLOAD
	/******************************** 数据文件设置 ********************************/
	public static final String VOICE_ZIP_FILENAME = "voice.zip";// voice.zip
																// 语音包文件
	public static final String ZIP_TOP_FILENAME = "top.zip";// top.zip 交通预测文件
	/**
	 * The file names are joined onto the data directory in the ..._FILEPATH constants below, so
	 * changing a name here also moves its stored file.
	 */
	public static final String ZIP_EDOG_FILENAME = "edog.zip";// edog.zip eDog文件
	/**
	 * The derived paths are evaluated once at class load and copy the APP_SDCARD_PATH string. The
	 * storage location is therefore fixed for the life of the process. They must stay below that
	 * field, because a forward reference to it in an initializer does not compile.
	 */
	public static final String VOICE_ZIP_FILEPATH = APP_SDCARD_PATH + "data/" + VOICE_ZIP_FILENAME;// voice.zip
																									// 语音包文件
																									// 存放位置
	public static final String ZIP_EDOG_FILEPATH = APP_SDCARD_PATH + "data/" + ZIP_EDOG_FILENAME;// edog.zip
																									// 文件
																									// 存放位置
	public static final String ZIP_TOP_FILEPATH = APP_SDCARD_PATH + "data/" + ZIP_TOP_FILENAME;// top.zip
																								// 文件
																								// 存放位置
	public static final String EDOG_FILEPATH = APP_SDCARD_PATH + "data/edog/";// eDog格网数据 存放位置
	/**
	 * Directory paths end with a slash so that a file name can be appended directly.
	 */
	public static final String TOP_FILEPATH = APP_SDCARD_PATH + "data/top/";// 交通预测 格网数据 存放位置
	public static final String DOWNLOAD_SUCCESS = "download";
	public static final String EXIST_DATA = "isExist";
	public static final String FILE_LENGTH = "length";

	/********************** URLs **********************/
	// 自有平台数据表数据
	public static final String URL_TOP_PROVINCE_BASE = "http://203.0.113.8:8080/smartcd/top/province/verdata/";
	/**
	 * These are plain constants. Only code that passes them through url() can be redirected at run
	 * time; other code always reaches the host written here.
	 */
	public static final String URL_SERVE_BASE = "http://203.0.113.8:8080/";
	public static final String URL_TOP_PROVINCE_JSON = "http://203.0.113.8:8080/smartcd/top/province/city.json";
	/**
	 * The grid bases end with a slash so that a grid file name can be appended.
	 */
	public static final String URL_EDOG_GRID_BASE = "http://vmap.provider.example/smartcd/egrid/";
	public static final String URL_TOP_GRID_BASE = "http://vmap.provider.example/smartcd/tgrid/";
	// 外网地址
	public static final String URL_VOICE_ZIP_DOWNLOAD = "http://vmap.provider.example/smartcd/voice.zip";
	public static final String URL_TOP_ZIP_DOWNLOAD = "http://vmap.provider.example/smartcd/top.zip";

	public static final String URL_EDOG_ZIP_DOWNLOAD = "http://vmap.provider.example/smartcd/edog.zip";
	/** 系统属性 smartcd.server（如 http://127.0.0.1:43210）设置时替换 url 的协议、主机和端口，否则原样返回 */
	public static String url(String url) {
		// The property is read on every call, so setting it later affects all later calls.
		String server = System.getProperty("smartcd.server");
		// The regex strips a leading scheme and everything up to the first slash, which is the
		// host and port, and keeps the path and query; the property value is then prefixed. An
		// input with no scheme does not match and is appended whole. An input with no path leaves
		// only the property value.
		return server == null ? url : server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
	}
	/************************* 播放设置项 ********************************/
	/************************** 播放基本设置 *****************************/
	public static final String PLAY_SETTING = "playsetting";
	/************************** 播放语言 *****************************/
	public static final String PLAY_SOUND = "playsounc";
	/************************** 播放语言种类 *****************************/
	public static final int ROLE_MANDARIN = 0;// 标准语音
	/**
	 * Role codes run from 0 to 6 in steps of one. Any stored role value depends on these numbers
	 * staying fixed.
	 */
	public static final int ROLE_NORTHEAST = 1;// 东北话
	public static final int ROLE_SICHUAN = 2;// 四川话
	public static final int ROLE_CANTONESE = 3;// 广东话
	public static final int ROLE_TAIWANESE = 4;// 台湾话
	public static final int ROLE_HUNAN = 5;// 湖南话
	public static final int ROLE_HENAN = 6;// 河南话
	/************************** GPS状态 ************************/
	public static final int GPS_STATE_DISCONNECT = 0;
	/**
	 * The GPS_STATE_ codes run from 0 to 3. The NATIVE_GPS_STATUS_ set uses 0, 2 and 3 with no 1,
	 * and the two sets overlap in number. Compare a value only with constants from its own set, or
	 * it can match by number alone.
	 */
	public static final int GPS_STATE_SEARCHING = 1;
	public static final int GPS_STATE_CONNECT_FIXING = 2;
	public static final int GPS_STATE_CONNECT_FIXED = 3;
	public static final int NATIVE_GPS_STATUS_OFF = 0;
	public static final int NATIVE_GPS_STATUS_ON = 2;
	public static final int NATIVE_GPS_STATUS_POSED = 3;
	/************************** Broadcast ****************************/
	public static final String BROADCAST_CHANGE_ALL = "com.autonavi.smartcd.BROADCAST_CHANGE_ALL";
	/**
	 * Receivers match actions by exact string. Each value must stay distinct and unchanged for
	 * senders and receivers to meet.
	 */
	public static final String BROADCAST_CHANGE_SETTINGNEW = "com.autonavi.smartcd.BROADCAST_CHANGE_SETTINGNEW";
	public static final String BROADCAST_CHANGE_GPSSTATUS = "com.autonavi.smartcd.BROADCAST_CHANGE_GPSSTATUS";
	public static final String BROADCAST_CHANGE_GPSSPEED = "com.autonavi.smartcd.BROADCAST_CHANGE_GPSSPEED";
	public static final String BROADCAST_CHANGE_GPSANGLE = "com.autonavi.smartcd.BROADCAST_CHANGE_GPSANGLE";
	public static final String BROADCAST_CHANGE_EDOGINFO = "com.autonavi.smartcd.BROADCAST_CHANGE_EDOGINFO";
	public static final String BROADCAST_CHANGE_VEHICLEINFO = "com.autonavi.smartcd.BROADCAST_CHANGE_VEHICLEINFO";
	public static final String BROADCAST_GPS_INIT_READY = "com.autonavi.smartcd.BROADCAST_GPS_INIT_READY";
	// 行车界面
	public static final String BROADCAST_SHOW_AROUND_BTN = "com.autonavi.smartcd.BROADCAST_SHOW_AROUND_BTN";
	// APP退出
	public static final String BROADCAST_CLOSE_ALL_ACTIVITY = "com.autonavi.smartcd.BROADCAST_CLOSE_ALL_ACTIVITY";
	// 下载EDOG数据
	public static final String BROADCAST_DOWNLOAD_EDOG_WHOLE_DONE = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_DONE";
	public static final String BROADCAST_DOWNLOAD_EDOG_WHOLE_CANCEL = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_CANCEL";
	public static final String BROADCAST_STOP_EDOGDOWNSERVICE = "com.autonavi.smartcd.BROADCAST_STOP_EDOGDOWNSERVICE";
	public static final String BROADCAST_DOWNLOAD_EDOG_WHOLE_ERROR = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_EDOG_WHOLE_ERROR";
	// 下载TOP区域数据
	public static final String BROADCAST_DOWNLOAD_TOP_WHOLE_DONE = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_DONE";
	public static final String BROADCAST_DOWNLOAD_TOP_WHOLE_CANCEL = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_CANCEL";
	public static final String BROADCAST_STOP_TOPDOWNSERVICE = "com.autonavi.smartcd.BROADCAST_STOP_TOPDOWNSERVICE";
	public static final String BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR = "com.autonavi.smartcd.BROADCAST_DOWNLOAD_TOP_WHOLE_ERROR";
	// 下载TOP顶级省份
	public static final String BROADCAST_CENT_TOPPROVINCE = "com.autonavi.smartcd.BROADCAST_CENT_TOPPROVINCE";
	/**
	 * The upload-progress action below leaves the BROADCAST_ segment out of its text, so match it
	 * exactly as written.
	 */
	public static final String BROADCAST_FINISH_TOPPROVINCE = "com.autonavi.smartcd.BROADCAST_FINISH_TOPPROVINCE";
	// 上传
	public static final String BROADCAST_UPLOAD_PROGRESS = "com.autonavi.smartcd.UPLOAD_PROGRESS";
	/****
	 * event
	 *****/


	public static final char[] ARRAY_DANGER = { 64, 65, 66, 67 };
	/**
	 * These are groups of numeric codes stored as chars from integer literals, not printable text.
	 * DeviceUtils.isContains tests membership with a linear scan, so order within an array does
	 * not matter and duplicates do no harm.
	 */
	public static final char[] ARRAY_WALKING = { 16, 17, 18, 19 };
	public static final char[] ARRAY_STATIONARY = { 0, 1, 32, 33, 48, 49 };
	public static final char[] ARRAY_DRIVING = { 2, 3, 34, 35, 50, 51 };

	// 列表操作标记
	public static final int OPTION_TAG_DELETE = 1;
	/**
	 * The two tags are distinct ints, so one int field can carry either operation.
	 */
	public static final int OPTION_TAG_SELECTALL = 0;

	/** 无分数时显示的文本 */
	public static final String TEXT_NO_SCORE = "-";

	/*****************************************************/
	/****************** 编辑器与管理 *********************/
	/*****************************************************/
	/** 测试用户名 */
	public static final String TEST_USERNAME = "nouser"; // nouser

	/**
	 * There are twelve entries, at indices 0 to 11. A month counted from 1 must be reduced by one
	 * before lookup, or month 12 runs past the end of the array.
	 */
	public static final String[] MONTH_NAME = { "", "", "", "", "",
			"", "", "", "", "", "", "" };
}
