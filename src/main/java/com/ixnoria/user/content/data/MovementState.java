/*
 * Four coarse movement levels, from UNKNOWN through NOT_MOVING to FAST_MOVING.
 */
package com.ixnoria.user.content.data;

public enum MovementState
{
    UNKNOWN, NOT_MOVING, SLOW_MOVING, FAST_MOVING
}
