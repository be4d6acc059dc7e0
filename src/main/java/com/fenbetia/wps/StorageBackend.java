/*
 * Declares the storage contract for location records: lookups by source id or WCDMA cell identity,
 * storing, counting, flushing and closing are left to subclasses. The static getInstance either
 * builds a DefaultStorageBackend or asks a held prototype's createInstance factory for a backend,
 * and setInstance always throws.
 */
package com.fenbetia.wps;

import com.fenbetia.Pair;
import com.fenbetia.SourceId;
import com.fenbetia.WcdmaCellIdentity;

import java.io.IOException;

/**
 * Abstract storage for location records.
 */

public abstract class StorageBackend {

	private static final String decodedString;
	static{
        // Each character is XORed with one of five keys picked by its position modulo 5; the
        // interned result becomes the setInstance exception message.
        char[] decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x75; break;
                case 1:
                    key = 0x17; break;
                case 2:
                    key = 0x04; break;
                case 3:
                    key = 0x18; break;
                default:
                    key = 0x42; break;
            }
            decodedChars[i] ^= key;
        }
        decodedString = new String(decodedChars).intern();
    }

	/**
	 * Prototype consulted by getInstance; while it is null, each getInstance call constructs a
	 * default backend.
	 */
	private static StorageBackend instance = null;
	
	/**
	 * factory method for instances of abstract class.
	 */
	protected abstract StorageBackend createInstance(String prefix, String suffix);
	
	/**
	 * Replacing the default instance is not supported; always throws.
	 */
	public static void setInstance(final StorageBackend resource) 
	{
		throw new UnsupportedOperationException(decodedString);
	}
	
	/**
	 * @return a backend created by the installed instance, or the default implementation
	 */
	public static StorageBackend getInstance(final String prefix, final String suffix) 
	{
		// No caching here: with a null instance, every call returns a new DefaultStorageBackend
		// for the given prefix and suffix.
		return (instance == null) ? new DefaultStorageBackend(prefix, suffix) : instance.createInstance(prefix,suffix);
	}
	
	public abstract LocationKey findByKey(SourceId sourceId) throws DatabaseException;
	
	public abstract CellRecord findByQuery(WcdmaCellIdentity cell) throws DatabaseException;
	
	public abstract LocationKey store(SourceId sourceId) throws DatabaseException;

	public abstract void close();

	public abstract Pair<LocationKey, Integer> findWithCount(SourceId sourceId) throws DatabaseException;

	public abstract void flush() throws IOException;
	
	public abstract boolean isOpen();
}
