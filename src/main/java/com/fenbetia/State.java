package com.fenbetia;

/** The states a {@link Device} can be in. */
public enum State {
}
