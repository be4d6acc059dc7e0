/*
 * Logger back end that prints each message to standard output; the level is ignored, so all levels
 * look alike.
 */
package com.fenbetia;

public class ConsoleLogger extends Logger {
	public ConsoleLogger(Class<?> clazz) {
		super(clazz);
	}
	@Override
	protected Logger createLogger(Class<?> clazz) {
		return new ConsoleLogger(clazz);
	}
	@Override
	protected void log(LogLevel level, String message) {
		System.out.println(message);
	}
}
