/*
 * Holds one buffered log record: its creation time, the component label as stream, and the message
 * text.
 */
package com.ixnoria.util.log;

import java.util.Date;

public class LogEntry
{
	public static final int TYPE_MESSAGE = 0;
	public static final int TYPE_EXCEPTION = 1;
		
	public byte type; // message or exception
	public long timestamp;
	public String stream;
	public String message;
    
    /**
     * The type field is not set here and stays 0, which equals TYPE_MESSAGE.
     */
    public LogEntry(String stream, String message)
    {
    	this.timestamp = System.currentTimeMillis();
    	
    	this.stream = stream;
    	this.message = message;
    }
    
    @Override
    public String toString()
    {
    	StringBuilder sb = new StringBuilder();
    	Date date = new Date(timestamp);
    	sb.append(date.toLocaleString());
    	sb.append("\n[").append(stream).append("]");
    	// The message follows the closing bracket directly, with no space between them.
    	sb.append(message);

    	
    	return sb.toString();
    }
    
   
}
