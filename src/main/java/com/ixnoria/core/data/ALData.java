/*
 * Pairs an untyped payload with an ALDataType tag that tells callers how to read it.
 */
package com.ixnoria.core.data;

public class ALData {
	public ALDataType type = ALDataType.UNKNOWN;
	public Object data;
	
	public ALData(ALDataType t, Object d) {
		type = t;
		data = d;
	}
}
