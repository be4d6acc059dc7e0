package com.fenbetia;

/** The state the positioning engine hands to its event handlers. */
public interface EngineContext {
}
