package com.ixnoria.user.content.data;

/**
 * Motion status of the device
 * 
 *
 */

public enum MotionState
{
    /**
     * Reordering these constants changes their ordinal() values.
     */
    STATIONARY, WALKING, MICROMOVEMENT, NODATA, BIGMOVEMENT
}
