package com.fenbetia.wps;

/** A record found in a table: its location, its metrics and the table's attributes. */
final class TableMatch {
    final Location location;
    final int[] metrics;
    final long[] attributes;

    TableMatch(Location location, int[] metrics, long[] attributes) {
        this.location = location;
        this.metrics = metrics;
        this.attributes = attributes;
    }
}
