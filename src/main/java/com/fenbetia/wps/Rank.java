package com.fenbetia.wps;

/** The rank of a cell. */
interface Rank {
}
