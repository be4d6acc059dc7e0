package com.autonavi.smartcd.model;

import java.io.Serializable;

/**
 * tts配置方案
 * 
 */
public class TTSOptions implements Serializable {
	/** tts或者录音的方式 */
	public String voiceMode = "tts";

	/** 录音保存的地址 */
	public String voiceResPath = "/sdcard/MapABC/Resource/voice";

	/** 播放队列最大条数 */
	public int listSize = 10;

	/** 是否静音 */
	public boolean volumnMute = false;

	/** tts音量值 */
	public int volumnValue = 5;
}
