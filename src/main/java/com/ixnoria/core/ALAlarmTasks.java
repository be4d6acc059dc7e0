/*
 * Holds a fixed list of runnables built once in the constructor. run calls each one in list order
 * on the caller's thread, then records the finish time. stop stops each one and tears down the
 * shared motion detector. getMinInterval returns the shortest task interval.
 */
package com.ixnoria.core;

import com.ixnoria.common.ALLog;
import com.ixnoria.core.sensor.ALMotionSensor;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ALAlarmTasks extends ALBaseRunnable {
	private ArrayList<ALBaseRunnable> tasks;
	private ALMotionSensor mDetector;
	private  AtomicReference<Long> latestFinishTime;
	public ALExternalRunnable mExternalLBS;

	public ALAlarmTasks(ALCoreService coreService) {
		super(coreService);
		// Built before init, which puts it in the list only when ENABLE_SKYHOOK is set.
		mExternalLBS = new ALExternalRunnable(mService);
		init();
	}

	private void init() {
		mDetector = ALMotionSensor.getInstance(mService);
		tasks = new ArrayList<ALBaseRunnable>();
		tasks.add(new ALGPSHeartbeatRunnable(mService));
		tasks.add(new ALWifiScanRunnable(mService));
		tasks.add(new ALWalkingCounterRunnable(mService));
		if (ALConfig.ENABLE_SKYHOOK) {
			tasks.add(mExternalLBS);
		}else{
			tasks.add(new ALNWHeartbeatRunnable(mService));
		}
		tasks.add(new ALGPSControllerRunnable(mService));
		tasks.add(new ALPeriodicPostRunnable(mService));
		tasks.add(new ALPermissionCheckRunnable(mService));
		tasks.add(new ALRamDataCheckRunnable(mService));
		
		latestFinishTime = new AtomicReference<Long>();
		// Seeded with construction time, so getLatestFinishedTime is non-null before the first
		// pass.
		latestFinishTime.set(System.currentTimeMillis());		
		ALLog.debug(TAG, "@@@ ALALarmHandler init");
	}

	public long getMinInterval() {
		long min = Long.MAX_VALUE;
		for (int i = 0; i < tasks.size(); i++) {
			long t = tasks.get(i).getInterval();
			if (t < min) {
				min = t;
			}
		}
		return min;
	}

	@Override
	public void run() {
		for (int i = 0; i < tasks.size(); i++) {
			// A task that throws ends the pass early, and the finish time keeps its old value.
			tasks.get(i).run();
		}
		latestFinishTime.set(System.currentTimeMillis());
	}

	@Override
	public void stop() {
		for (int i = 0; i < tasks.size(); i++) {
			tasks.get(i).stop();
		}
		mDetector.teardown();
	}

	public Long getLatestFinishedTime() {
		return latestFinishTime.get();
	}	

}
