package com.fenbetia;

/** An event for the positioning engine. */
public interface EngineEvent {
}
