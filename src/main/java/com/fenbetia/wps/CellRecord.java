package com.fenbetia.wps;

/** A stored record of a cell. */
public interface CellRecord {
}
