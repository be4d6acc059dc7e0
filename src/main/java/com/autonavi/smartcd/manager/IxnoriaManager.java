/*
 * Wraps the Ixnoria motion library in a singleton that initIxnoria creates and stopIxnoria clears
 * when services were running. getInstance returns null before the first init and after such a
 * stop, so callers must init first.
 */
package com.autonavi.smartcd.manager;

import android.content.Context;
import android.os.Environment;

import com.ixnoria.core.Ixnoria;
import com.ixnoria.user.callback.ALMotionListener;
import com.ixnoria.user.callback.ALMovementListener;
import com.ixnoria.user.content.ALMotionManager;
import com.autonavi.smartcd.utils.LogUtils;

import java.io.File;

public final class IxnoriaManager {
	
	private static IxnoriaManager mInstance;
	private Ixnoria mIxnoria;
	private ALMotionManager alMotionManager;

	private IxnoriaManager() {
	}

	public static IxnoriaManager getInstance() {
		return mInstance;
	}

	/**
	 * 初始化Alohar
	 * 
	 * @param ctx
	 * @param alMotionlistener
	 * @param ALMovementListener
	 * @return IxnoriaManager
	 */
	public static IxnoriaManager initIxnoria(Context ctx,
			ALMotionListener alMotionlistener,
			ALMovementListener ALMovementListener) {

		// Only the first call builds the instance, registers both listeners and deletes the two
		// log files on external storage. Later calls ignore their arguments and return the
		// existing instance.
		if (mInstance == null) {
			mInstance = new IxnoriaManager();
			mInstance.mIxnoria = Ixnoria.init(ctx);
			mInstance.alMotionManager = mInstance.mIxnoria.getMotionManager();
			mInstance.alMotionManager.registerMotionListener(alMotionlistener);
			mInstance.alMotionManager
					.registerMovementListener(ALMovementListener);

			File file = new File(Environment.getExternalStorageDirectory(),
					"ixnoria_debug.log");
			File errorfile = new File(Environment.getExternalStorageDirectory(),
					"ixnoria_error.log");
			boolean del = file.delete();
			boolean errordel = errorfile.delete();
			LogUtils.e("删除Alohar Log：" + del + "; Error：" + errordel);
		}
		return mInstance;
	}

	/**
	 * 开启Alohar
	 */
	public void startIxnoria() {
		if (!mIxnoria.isServiceRunning()) {
			LogUtils.e("开启Alohar");
			mIxnoria.startServices();
		}
	}

	/**
	 * 停止Alohar
	 */
	public void stopIxnoria() {
		if (mIxnoria.isServiceRunning()) {
			LogUtils.e("停止Alohar");
			mIxnoria.stopServices();
			// Dropping the instance means the next initIxnoria creates a new Ixnoria and registers
			// listeners again. If services were not running, the instance is kept.
			mInstance = null;
		}
	}
}
