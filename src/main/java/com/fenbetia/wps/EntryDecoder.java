package com.fenbetia.wps;

import com.fenbetia.Pair;

/**
 * Finds records in a {@link LocationDataFile}. A record holds its key, its latitude and longitude
 * offsets from the block's origin ({@code rangeBits} each) and two metrics ({@code signalBits}).
 */
final class EntryDecoder {
    private EntryDecoder() {
    }

    /** Drops the sign bit. */
    static int toUnsigned(int v) {
        return v & Integer.MAX_VALUE;
    }

    /**
     * Returns the location and metrics of the record with the key, searching the records from
     * the reader's position to its end, or null.
     */
    static Pair<Location, int[]> locate(long key, BitReader reader, DataFileEntry entry, byte keyBits) {
        BitReader r = reader.readerAt(reader.position());
        long size = keyBits + 2L * entry.rangeBits + entry.signalBits[0] + entry.signalBits[1];
        while (r.limit() - r.position() >= size) {
            if (r.readLong(keyBits) != key) {
                r.skip(size - keyBits);
                continue;
            }
            double lat = (entry.lat + r.readLong(entry.rangeBits)) * entry.step - 90;
            double lng = (entry.lng + r.readLong(entry.rangeBits)) * entry.step - 180;
            int[] metrics = { r.readInt(entry.signalBits[0]), r.readInt(entry.signalBits[1]) };
            return Pair.of(new Location(lat, lng), metrics);
        }
        return null;
    }

    /** Moves entry {@code i} to the front, keeping the order of the others. */
    static void moveToFront(DataFileEntry[] entries, int i) {
        DataFileEntry e = entries[i];
        System.arraycopy(entries, 0, entries, 1, i);
        entries[0] = e;
    }
}
