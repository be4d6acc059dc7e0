package com.fenbetia;

/** The state of a network connection. */
public interface ConnectivityInfo {
}
