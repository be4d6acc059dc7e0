/*
 * Defines the logging contract: distinct integer component ids, four log levels from 0 (debug) to
 * 3 (error), calls that log messages and exceptions, and access to the buffered entries.
 */
package com.ixnoria.util.log;

import java.util.List;

public interface ILogger
{
    
    /**
     * Ids run from 0 to 13 without repeats; the switch in ALLogger.getComponentDesc uses them as
     * case labels.
     */
    public static final int
            IXNORIA_SERVICE      = 1,
            MAP                 = 2,
            GPS                 = 3,
            DATABASE            = 4,
            SETTING             = 5,
            NETWORK 			= 6,
            NW_HEARTBEAT 		= 12,
            GPS_HEARTBEAT 		= 13,
            PUSH_NOTIFICATION  	= 7,
            MISC_CONTROLLER     = 8,
            GPS_CONTROLLER      = 9,
            MOTION_SENSOR       = 11,
            WIFI                = 10,
            DEBUG_INFO          = 0;

    /* Log levels */
    public static final int
            GENERAL_DEBUG       = 0,
            INFORMATION         = 1,
            WARNING             = 2,
            ERROR               = 3;
    
    public void logException(int componentId, String source, Throwable e, String message);

    public void log( int componentId, String source, String message, int logLevel );
    
    public List<LogEntry> getLogs();
    public void clearLogs();
}
