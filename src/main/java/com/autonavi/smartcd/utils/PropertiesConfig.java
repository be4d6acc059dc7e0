/*
 * Keeps one Properties object per file-path string, loaded from the file on first request and
 * rewritten in full on each setProperty. getInstance locks the class while get and set lock the
 * instance, so all access to one path goes through one object.
 */
package com.autonavi.smartcd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 属性文件配置：每个文件路径一个实例，setProperty 立即写回文件
 */
public final class PropertiesConfig {

	private static final Map<String, PropertiesConfig> INSTANCES = new HashMap<String, PropertiesConfig>();

	private final File mFile;
	private final Properties mProperties = new Properties();

	private PropertiesConfig(String filePath) {
		mFile = new File(filePath);
		// A missing file or a read error leaves the properties empty.
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mProperties.load(in);
			} catch (IOException e) {
				LogUtils.e(e.toString());
			}
		}
	}

	public static synchronized PropertiesConfig getInstance(String filePath) {
		PropertiesConfig config = INSTANCES.get(filePath);
		if (config == null) {
			config = new PropertiesConfig(filePath);
			INSTANCES.put(filePath, config);
		}
		return config;
	}

	/**
	 * @return 属性值，不存在时为 null
	 */
	public synchronized String getProperty(String key) {
		return mProperties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		mProperties.setProperty(key, value);
		mFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(mFile)) {
			// If writing fails, the new value stays in memory only and is lost when the process
			// restarts.
			mProperties.store(out, null);
		} catch (IOException e) {
			LogUtils.e(e.toString());
		}
	}
}
