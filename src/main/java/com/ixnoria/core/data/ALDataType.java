/*
 * Names the kind of payload an ALData carries; UNKNOWN is its default.
 */
package com.ixnoria.core.data;

public enum ALDataType {
	UNKNOWN,
	PLACE,
	MOTION,
	MOVEMENT
}
