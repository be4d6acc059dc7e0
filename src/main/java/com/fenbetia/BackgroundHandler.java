package com.fenbetia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Runs tasks on a single shared background thread.
 */
public class BackgroundHandler {
    private static final String name;
    private static Handler handler;

    
	private BackgroundHandler() { };
	
    /**
     * Schedules a callable to run on the {@link BackgroundHandler}'s thread
     * 
     * @param callable The callable
     * @return A Future for querying tasks status and retrieving the result, or null if it could not be posted
     * @param <T> The type of the return value
     */
    public static <T> Future<T> submit(Callable<T> callable) {
        CallableFuture<T> ret = new CallableFuture<T>(callable);

        if (!handler.post(ret))
            return null;
        else
            return ret;
    }
    
	/**
	 * @return true iff this method is called from the {@link BackgroundHandler}'s thread itself
	 */
	static boolean isOnThread() {
		return Thread.currentThread().getId() == getLooper().getThread().getId();
	}

    /**
     * @see android.os.Handler#post(Runnable)
     */
    public static boolean post(Runnable r) {
        return handler.post(r);
    }

    /**
     * @see android.os.Handler#postDelayed(Runnable, long)
     */
	public static boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}
	
    /**
     * @see android.os.Handler#getLooper()
     */
    public static Looper getLooper() {
        return handler.getLooper();
    }

    static {
        char[] chars = "".toCharArray();
        int n = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 106 : i % 5 == 1 ? 90 : i % 5 == 2 ? 111 : i % 5 == 3 ? 74 : 76));
            i++;
        } while (n > i);
        name = new String(chars).intern();

        HandlerThread handlerThread = new HandlerThread(name, -1);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

}
