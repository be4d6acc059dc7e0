/*
 * Calls a public static method found by class and method name; any reflection failure propagates
 * to the caller.
 */
package com.autonavi.aps.amapapi;

public final class Reflect {
	private Reflect() {
	}

	/** 反射调用类的静态方法 */
	public static Object invokeStaticMethod(String className, String methodName,
			Object[] args, Class<?>[] argTypes) throws Exception {
		return Class.forName(className).getMethod(methodName, argTypes).invoke(null, args);
	}
}
