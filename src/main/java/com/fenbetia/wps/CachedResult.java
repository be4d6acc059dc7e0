package com.fenbetia.wps;

/** A result kept by {@link ScanCache}. */
interface CachedResult {
}
