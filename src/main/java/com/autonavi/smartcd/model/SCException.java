/*
 * Checked exception that carries only a detail message string.
 */
package com.autonavi.smartcd.model;

/**
 * 
 * smartcd被定义的异常
 * 
 */
public class SCException extends Exception {

	private static final long serialVersionUID = -8615085869460580914L;

	public SCException(String detailMessage) {
		super(detailMessage);
	}
}
