/*
 * Serializable holder for one mutable String value, kept in a public field.
 */
package com.autonavi.smartcd.model;

import java.io.Serializable;

public class StringValue implements Serializable {

	private static final long serialVersionUID = 3946210697512613993L;

	public StringValue(String val) {
		strValue = val;
	}

	public String strValue;
}
