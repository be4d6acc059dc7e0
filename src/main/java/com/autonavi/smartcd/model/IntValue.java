/*
 * Serializable holder for one mutable int, passed by reference.
 */
package com.autonavi.smartcd.model;

import java.io.Serializable;

public class IntValue implements Serializable {

	private static final long serialVersionUID = 3946210697512613993L;

	public IntValue(int val) {
		value = val;
	}

	public int value;
}
