/*
 * Int constants 0 to 6 that select the voice role or dialect. The private constructor means the
 * class only carries constants and is never instantiated.
 */
package com.autonavi.smartcd.model;

/**
 * 
 * 播放角色设置
 * 
 */
public final class PlayRole {
	
	/** 标准女声 */
	public static final int ROLE_MANDARIN = 0;
	
	/** 东北话 */
	public static final int ROLE_NORTHEAST = 1;
	
	/** 四川话 */
	public static final int ROLE_SICHUAN = 2;
	
	/** 广东话 */
	public static final int ROLE_CANTONESE = 3;

	/** 台湾话 */
	public static final int ROLE_TAIWANESE = 4;
	
	/** 湖南话 */
	public static final int ROLE_HUNAN = 5;
	
	/** 河南话 */
	public static final int ROLE_HENAN = 6;
	
	private PlayRole() {}
}
