package com.fenbetia;

/** A cell taken as a beacon. */
public interface CellBeacon {
}
