/*
 * Creates one ALLogger when the class loads; getLogger always returns that shared instance.
 */
package com.ixnoria.util.log;

public class LoggerFactory
{
    private static ILogger mLogger;
    
    static
    {
        mLogger = new ALLogger();
    }

    public static ILogger getLogger()
    {
        return mLogger;
    }

}
