package com.ixnoria.core;

/**
 * count successive check intervals in which the device did not stay still;
 * the count is reset once it stays still
 */
public class ALWalkingCounterRunnable extends ALBaseRunnable {


    public ALWalkingCounterRunnable(ALCoreService coreService) {
        super(coreService, ALConfig.CELL_SCAN_INTERVAL);
    }

    @Override
    public void run() {
        if (!isReady()) return;
        // The count changes only while motion callbacks are available; otherwise it keeps its last
        // value until callbacks resume.
        if (!ALFlags.MOTION_NO_CALLBACK.get()) {
            if (ALFlags.MOTION_STAY_STILL.get()) {
                ALFlags.NON_STOPPING_COUNT = 0;
            } else {
                ALFlags.NON_STOPPING_COUNT++;
            }
        }
    }
}
