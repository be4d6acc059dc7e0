package com.fenbetia.wps;

/** Looks up location records for signal sources. */
interface LookupEngine {
}
