package com.fenbetia;

/**
 * Thrown when data is malformed.
 */
@SuppressWarnings("serial")
public class DataException extends RuntimeException {
    
    /**
     * Constructs a {@link DataException} with the given message
     * 
     * @param s the description of the exact problem, which is intended for human readability
     */
    public DataException(String s) {
        super(s);
    }
    
    /**
     * Constructs a {@link DataException} with the given message and cause
     * 
     * @param s the description of the exact problem, which is intended for human readability
     * @param cause the cause of this exception
     */    
    public DataException(String s, Throwable cause) {
        super(s, cause);
    }
    
}
