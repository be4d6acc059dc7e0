package com.fenbetia;

/** Schedules {@link RetryTask}s and is told when each one runs. */
abstract class RetryScheduler {
    /** The number of scheduled tasks that have not run yet. */
    int pending;

    /** Called when a scheduled task runs, with the task's retry flag. */
    abstract void doRetry(boolean retry);
}
