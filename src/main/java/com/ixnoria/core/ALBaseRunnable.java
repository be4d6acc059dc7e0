package com.ixnoria.core;

import com.ixnoria.common.ALLog;

/**
 * This defines the basic behavior of a runnable, so that different tasks can
 * be run with different tick intervals. ALConfig.ALARM_TIMER_INTERVAL defines
 * the interval of the clock tick. The runnable can elect to run at larger
 * intervals as long as it is a multiple of the tickInterval and it must pass
 * the condition testing in isReady().
 */

public abstract class ALBaseRunnable implements Runnable {
	/**
	 * Log lines use the runtime subclass name.
	 */
	protected final String TAG = this.getClass().getSimpleName();

	/**
	 * tickInterval is shared by every runnable, so changing it rescales all schedules.
	 */
	private static long tickInterval = ALConfig.ALARM_TIMER_INTERVAL;
	private long interval; // run interval, rounded to a multiple of the tick interval

	private int tick = 0;
	private long lastRunTime = 0;
	private final boolean USE_TICK = true;
	protected ALCoreService mService;

	public ALBaseRunnable(ALCoreService coreService) {
		mService = coreService;
		// A unit near Integer.MAX_VALUE ticks means the task is effectively never ready until
		// setInterval is called.
		interval = Integer.MAX_VALUE;
	}

	public ALBaseRunnable(ALCoreService coreService, long interval) {
		mService = coreService;
		this.interval = interval;
	}

	/**
	 * returns the intervals after which the runnable task will be executed.
	 * 
	 * @return
	 */
	public long getInterval() {
		return this.interval;
	}

	/**
	 * sets the interval after which the runnable task will be executed
	 * 
	 * @param interval
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public static void setTickInterval(long interval) {
		tickInterval = interval;
	}

	public static long getTickInterval() {
		return tickInterval;
	}

	protected boolean isReady() {
		// Every call advances the tick, so isReady must be called exactly once per clock tick or
		// the schedule drifts.
		prepare();

		if (USE_TICK) {
			return isReadyByTick();
		} else {
			return isReadyByTime();
		}
	}

	private boolean isReadyByTick() {
		boolean ready = false;

		// A zero tick interval means the task is never ready.
		if (tickInterval == 0) {
			ALLog.error(TAG, "Error: tickInterval is 0");
		} else {
			// Example: interval 300000 and tick interval 60000 give unit 5, so the task is ready
			// at ticks 5, 10, 15 and so on. Intervals shorter than one tick run on every tick.
			int unit = Math.round(1.0f * interval / tickInterval);
			if (unit < 1)
				unit = 1;
			if (tick % unit == 0) {
				ready = true;
			}
		}

		return ready;
	}

	/**
	 * Reached only if USE_TICK is false. The first call just records the time. The half-tick
	 * tolerance lets a run that comes slightly early still count.
	 */
	private boolean isReadyByTime() {
		boolean ready = false;

		if (ALFlags.CORE_SERVICE_RUNNING.get()) {
			long now = System.currentTimeMillis();
			if (lastRunTime == 0) {
				lastRunTime = now;
			} else {
				if (now - lastRunTime >= interval - tickInterval / 2) {
					lastRunTime = now;
					ready = true;
				}
			}
		}

		return ready;
	}

	private void prepare() {
		tick++;
	}

	/**
	 * stops this runnable - clean up routine is called here to remove resources
	 * that are no longer required
	 */
	public void stop() {
		// child classes implement their own clean-up
	}

}
