package com.fenbetia.wps;

/** A schedule of table reads. */
interface Schedule {
}
