package com.fenbetia.wps;

/**
 * Retains a reference to a {@link RunnableThread}.
 */
final class ThreadHolder
{

    private RunnableThread thread;

    ThreadHolder()
    {
    }

    /**
     * Returns the thread held by {@code holder}.
     */
    static RunnableThread getThread(ThreadHolder holder)
    {
        return holder.thread;
    }

    /**
     * Stores {@code thread} in {@code holder}.
     * 
     * @return the thread that was stored
     */
    static RunnableThread setThread(ThreadHolder holder, RunnableThread thread)
    {
        holder.thread = thread;
        return thread;
    }

}
