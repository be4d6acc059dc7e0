/*
 * Looks up a class and two of its static methods by reflection once, at class load, and calls them
 * through getString and resolveInt. A lookup that fails is only logged at debug level and leaves
 * its method null. Calls through a null method then give null, or the caller's default, instead of
 * failing.
 */
package com.fenbetia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls two optional static methods of a class that is looked up by reflection.
 */
public final class LogBridge {
	private static final Logger logger = Logger.getLogger(LogBridge.class);

	private static final Method logMethod, logWithIdMethod;

	static {
		Method log = null;
		Method idLog = null;

		Class<?> cls = null;
		// The tries are nested, so the two-argument method is looked up only after the class and
		// the one-argument method were both found.
		try {
			cls = Class.forName(decode(prepare("")));
			try {
				log = cls.getMethod(decode(prepare("")), String.class);
				try {
					idLog = cls.getMethod(decode(prepare("")), String.class, Integer.class);
				} catch (Throwable t) {
					logger.debug(decode(prepare("")), t);
				}
			} catch (Throwable t) {
				logger.debug(decode(prepare("")), t);
			}
		} catch (Throwable t) {
			logger.debug(decode(prepare("")), t);
		}

		logMethod = log;
		logWithIdMethod = idLog;

		logger.debug(decode(prepare("")) + logMethod);
		logger.debug(decode(prepare("")) + logWithIdMethod);
	}

	public static String getString(String message) {
		return (String) invokeReflective(logMethod, message);
	}

	public static int resolveInt(String message, int defaultId) {
		boolean flag = SdkStatus.flag;
		// SdkStatus.flag is read before the call, so a non-null result with SdkConfig.enabled sets
		// it to the opposite of that earlier value. A null result falls back to defaultId, and
		// only a non-null result is unboxed.
		Integer result = (Integer) invokeReflective(logWithIdMethod, message, defaultId);
		if (result != null && SdkConfig.enabled) {
			SdkStatus.flag = !flag;
		}
		return result == null ? defaultId : result.intValue();
	}

	/**
	 * A null method gives null without invoking anything. Access errors are logged and give null,
	 * and bad arguments are wrapped. An Error or RuntimeException thrown by the target is rethrown
	 * as it is; any other exception is wrapped in a RuntimeException.
	 */
	private static Object invokeReflective(Method method, Object... args) {
		try {
			Object result;
			if (method == null) {
				result = null;
			} else {
				result = method.invoke(null, args);
			}
			return result;
		} catch (IllegalAccessException e) {
			logger.debug(method.toString(), e);
			return null;
		} catch (IllegalArgumentException e) {
			logger.error(method.toString(), e);
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			logger.warn(method.toString(), t);
			if (t instanceof Error) {
				throw (Error) t;
			}
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			throw new RuntimeException(t);
		}
	}

	/**
	 * XORs the array in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decode(char[] chars) {
		int length = chars.length;
		int i = 0;
		while (length > i) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 39 : i % 5 == 1 ? 28 : i % 5 == 2 ? 83 : i % 5 == 3 ? 58 : 88));
			i++;
		}
		return new String(chars).intern();
	}

	/**
	 * Returns the array unchanged unless it holds exactly one char, which is first XORed with
	 * 0x58.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		int length;
		do {
			length = chars.length;
			if (length != 1) {
				return chars;
			}
		} while (length == 0);
		chars[0] ^= 0x58;
		return chars;
	}
}
