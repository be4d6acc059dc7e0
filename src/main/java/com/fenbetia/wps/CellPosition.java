/*
 * Position of a WCDMA cell: the cell identity plus the location kept by BeaconPosition.
 */
package com.fenbetia.wps;

import com.fenbetia.WcdmaCellIdentity;

/** The position of a cell. */
final class CellPosition extends BeaconPosition {
    final WcdmaCellIdentity cell;

    CellPosition(WcdmaCellIdentity cell, Location location) {
        super(location);
        this.cell = cell;
    }
}
