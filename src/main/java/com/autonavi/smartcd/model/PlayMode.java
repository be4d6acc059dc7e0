/*
 * Int constants for voice playback detail, from 0 (none) to 3 (verbose). The class cannot be
 * instantiated.
 */
package com.autonavi.smartcd.model;

/**
 * 
 * 语音播放模式设置
 * 
 */
public final class PlayMode {
	/** 不播放语音 */
	public static final int PLAYMODE_NOPLAY = 0;
	
	/** 简洁播放语音 */
	public static final int PLAYMODE_BRIEF = 1;
	
	/** 正常播放语音 */
	public static final int PLAYMODE_NORMAL = 2;
	
	/** 详细播放语音 */
	public static final int PLAYMODE_VERBOSE = 3;
	
	private PlayMode() {}
	
}
