/*
 * Runnable that, while holding the scheduler's monitor, decrements its pending count and then
 * calls doRetry with its constructor flag.
 */
package com.fenbetia;

class RetryTask implements Runnable {
    final RetryScheduler scheduler;
    final boolean retry;

    RetryTask(RetryScheduler scheduler, boolean retry) {
        this.scheduler = scheduler;
        this.retry = retry;
    }

    @Override
    public void run() {
        synchronized (scheduler) {
            --scheduler.pending;
            scheduler.doRetry(retry);
        }
    }
}
