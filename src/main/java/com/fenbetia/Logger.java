package com.fenbetia;

/**
 * A logger for one class. New loggers are made by {@link #createLogger} of the installed
 * prototype; messages below {@link LogLevel#INFO} are dropped.
 */
public abstract class Logger {
    private static final Logger prototype = new ConsoleLogger(Logger.class);

    private static final LogLevel threshold = LogLevel.INFO;

    private final String name;

    /** While set, a subclass may also pass a message on to the levels after its own. */
    protected boolean fallThrough;

    protected Logger(Class<?> clazz) {
        name = clazz.getSimpleName();
    }

    /** Returns a logger of the prototype's kind for the given class. */
    public static Logger getLogger(Class<?> clazz) {
        return prototype.createLogger(clazz);
    }

    /** Same as {@link #getLogger}. */
    public static Logger forClass(Class<?> clazz) {
        return getLogger(clazz);
    }

    protected abstract Logger createLogger(Class<?> clazz);

    protected abstract void log(LogLevel level, String message);

    private boolean isEnabled(LogLevel level) {
        return level.ordinal() >= threshold.ordinal();
    }

    public boolean isLoggable() {
        return isEnabled(LogLevel.INFO);
    }

    public boolean isEnabled() {
        return isEnabled(LogLevel.INFO);
    }

    public boolean isDebugEnabled() {
        return isEnabled(LogLevel.DEBUG);
    }

    public boolean isTraceEnabled() {
        return isEnabled(LogLevel.VERBOSE);
    }

    private void write(LogLevel level, String message, Throwable t) {
        if (isEnabled(level)) {
            log(level, name + ": " + message + (t == null ? "" : " " + t));
        }
    }

    public void log(String message) {
        write(LogLevel.INFO, message, null);
    }

    public void trace(String message) {
        write(LogLevel.VERBOSE, message, null);
    }

    public void debug(String message) {
        write(LogLevel.DEBUG, message, null);
    }

    public void debug(String message, Throwable t) {
        write(LogLevel.DEBUG, message, t);
    }

    public void info(String message) {
        write(LogLevel.INFO, message, null);
    }

    public void warn(String message) {
        write(LogLevel.WARNING, message, null);
    }

    public void warn(String message, Throwable t) {
        write(LogLevel.WARNING, message, t);
    }

    public void error(String message, Throwable t) {
        write(LogLevel.ERROR, message, t);
    }
}
