package com.fenbetia.wps;

/** A state of the positioning engine. */
interface EngineState {
}
