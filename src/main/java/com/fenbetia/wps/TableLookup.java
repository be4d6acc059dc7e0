package com.fenbetia.wps;

import com.fenbetia.Pair;

/**
 * Finds records in the tables of a {@link PositionSolver}. A table holds {@code recordCount}
 * records sorted by key between its bounds; a record holds its key, its latitude and longitude
 * offsets from the table's origin and one metric for each field width.
 */
final class TableLookup {
    private TableLookup() {
    }

    static int unsignedByte(byte b) {
        return b & 0xff;
    }

    /** Returns the value as an int, or throws if it does not fit. */
    static int checkedInt(long v) {
        return Math.toIntExact(v);
    }

    /** Returns the key without its low {@code bits} bits. */
    static int keyPrefix(long key, byte bits) {
        return (int) (key >>> bits);
    }

    /** Replaces the key's prefix by its index in the prefix table. */
    static long localKey(long key, int index, byte bits) {
        return ((long) index << bits) | (key & ((1L << bits) - 1));
    }

    /** Returns a {@link Pair} of the location and metrics of the record with the key, or null. */
    static Object lookup(long key, BitReader reader, TableDescriptor table, byte keyBits) {
        int size = keyBits + table.latitudeBits + table.longitudeBits;
        for (byte w : table.fieldWidths) {
            size += w;
        }
        RandomAccessStream r = reader.duplicate();
        r.setRange(table.firstBound, table.secondBound - table.firstBound);
        int low = 0;
        int high = table.recordCount - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            RandomAccessStream rec = r.duplicate().skipBits((long) mid * size);
            long k = rec.read(keyBits);
            if (k < key) {
                low = mid + 1;
            } else if (k > key) {
                high = mid - 1;
            } else {
                double lat = (table.latitudeOrigin + rec.read(table.latitudeBits)) * table.scale - 90;
                double lng = (table.longitudeOrigin + rec.read(table.longitudeBits)) * table.scale - 180;
                int[] metrics = new int[table.fieldWidths.length];
                for (int i = 0; i < metrics.length; i++) {
                    metrics[i] = (int) rec.read(table.fieldWidths[i]);
                }
                return Pair.of(new Location(lat, lng), metrics);
            }
        }
        return null;
    }

    /** Moves table {@code i} to the front, keeping the order of the others. */
    static void promote(TableDescriptor[] tables, int i) {
        TableDescriptor t = tables[i];
        System.arraycopy(tables, 0, tables, 1, i);
        tables[0] = t;
    }
}
