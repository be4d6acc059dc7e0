/*
 * Writes messages and exceptions to Android logcat and keeps recent ones in an in-memory list of
 * LogEntry objects. log buffers only levels 1 and up, newest first, and then writes every message
 * to logcat under one fixed tag. logException buffers and writes each exception. Component ids
 * become text labels through getComponentDesc.
 */
package com.ixnoria.util.log;

import android.util.Log;

import com.ixnoria.util.ALUtility;

import java.util.LinkedList;
import java.util.List;

public class ALLogger implements ILogger
{
	LinkedList<LogEntry> logs = new LinkedList<LogEntry>();
	
	private final Object lock = new Object();
	
	
    @Override
    public void logException( int componentId, String source, Throwable e, String info )
    {
        String s = new StringBuilder().append( getComponentDesc( componentId ) ).append( " | " )
                .append( e.getMessage() ).append( " | " ).append( info ).toString();
        
        // The entry is appended at the tail, whereas log inserts at the head; the source argument
        // serves as the logcat tag here.
        logs.add(new LogEntry(getComponentDesc(componentId), s) );
        Log.e( source, s );
    }
    
    @Override
    public void log( int componentId, String source, String message, int logLevel )
    {
    	if ( logLevel >= 1 )
    	{
    		// An entry is removed only when the size exceeds 500, so a full list holds 501 entries
    		// after the add.
    		synchronized(lock)
        	{
        		// keep at most about 500 entries, newest first
        		if(logs.size() > 500)
        			logs.removeLast();
        		logs.addFirst( new LogEntry(getComponentDesc(componentId), message) );
        	}
    		
    	}
    	
    	// The source argument is not used here; every message shares this tag and is prefixed with
    	// the current time.
    	String logTag = "######Cobra";
    	String finalStr = new StringBuilder().append(ALUtility.formatTimeMs(System.currentTimeMillis())).append(": ").append(message).toString();
   
    	switch ( logLevel )
    	{    	
    		case 0:
    			Log.d( logTag, finalStr );
    			break;
    		case 1:
    			Log.i( logTag, finalStr );
    			break;
    		case 2:
    			Log.w( logTag, finalStr );
    			break;
    		case 3:    			
    			Log.e( logTag, finalStr );
    			break;
    		// Levels outside 0 to 3 fall back to debug output.
    		default:
    			Log.d( logTag, finalStr );
    	
    	}
    }

    public final static String getComponentDesc( int componentId )
    {
        switch ( componentId )
        {
            /* Ixnoria components */
            case GPS:
                return "GPS";
            case IXNORIA_SERVICE:
                return "IXNORIA_SERVICE";
            case DEBUG_INFO:
                return "DEBUG";
            case DATABASE:
                return "DATABASE";
            case SETTING:
                return "SETTING";
            case NETWORK:
                return "NETWORK";
            case PUSH_NOTIFICATION:
                return "PUSH NOTIFICATION";
            case MISC_CONTROLLER:
                return "MISC_CONTROLLER";
            case GPS_CONTROLLER:
                return "GPS_CONTROLLER";
            case WIFI:
            	return "WIFI";
            case MOTION_SENSOR:
            	return "MOTION_SENSOR";
            // MAP, NW_HEARTBEAT and GPS_HEARTBEAT have no case of their own and so also yield
            // UNKNOWN.
            default:
                return "UNKNOWN";
        }
    }
    
    @Override
	public List<LogEntry> getLogs()
	{
		return logs;
	}
    
    @Override
	public void clearLogs()
	{
		logs.clear();
	}
         
}
