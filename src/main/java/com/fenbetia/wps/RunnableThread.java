package com.fenbetia.wps;

/**
 * A thread that runs a single AbortableRunnable and can be aborted.
 */
public class RunnableThread extends Thread
{

    private final AbortableRunnable runnable;

    /**
     * Creates a thread that will execute {@code runnable}.
     * 
     * @param runnable the runnable to execute
     */
    public RunnableThread(final AbortableRunnable runnable)
    {
        super(runnable);
        this.runnable = runnable;
    }

    /**
     * Aborts the runnable and calls {@link #interrupt}. Then {@link #interrupted} is called, which clears the
     * interrupt flag of the calling thread.
     */
    public final void abort()
    {
        runnable.abort();
        interrupt();

        // clear old interrupts
        interrupted();
    }

    /**
     * Returns the runnable that this thread executes.
     */
    public AbortableRunnable getRunnable()
    {
        return runnable;
    }
}
