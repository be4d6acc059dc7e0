package com.fenbetia.wps;

/** A mode of the positioning engine. */
interface EngineMode {
}
