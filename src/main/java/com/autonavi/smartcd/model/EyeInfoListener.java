package com.autonavi.smartcd.model;

/**
 * 
 * 弹眼用于数据下载的回调接口
 * 
 */
public interface EyeInfoListener {
	/**
	 * 成功传回下载数据 
	 * @param jsonStr 下载得到的JSON数据
	 * @param city 数据所属城市
	 */
	boolean onDownloadData(final String jsonStr, final int city);
}
