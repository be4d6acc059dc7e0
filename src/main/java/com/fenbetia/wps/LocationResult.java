package com.fenbetia.wps;

/** A location computed by a {@link LocationSolver}. */
interface LocationResult {
}
