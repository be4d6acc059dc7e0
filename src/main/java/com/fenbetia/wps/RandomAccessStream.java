package com.fenbetia.wps;

import java.nio.ByteBuffer;

/**
 * Reads bits, most significant first, from a range of a byte buffer. Positions are bit indexes
 * into the whole buffer.
 */
class RandomAccessStream {
    final ByteBuffer buffer;
    long start;
    long end;
    long pos;

    RandomAccessStream(ByteBuffer buffer, long start, long end, long pos) {
        this.buffer = buffer;
        this.start = start;
        this.end = end;
        this.pos = pos;
    }

    /** Reads {@code n} bits, at most 64, as an unsigned number. */
    final long read(int n) {
        if (n < 0 || n > 64 || pos < start || pos + n > end) {
            throw new IndexOutOfBoundsException(n + " bits at " + pos + " of " + start + ".." + end);
        }
        long v = 0;
        for (int i = 0; i < n; i++, pos++) {
            v = (v << 1) | ((buffer.get((int) (pos >>> 3)) >> (7 - (int) (pos & 7))) & 1);
        }
        return v;
    }

    /** Reads {@code n} bits, at most 32. */
    int readBits(int n) {
        return (int) read(n);
    }

    /** Packs a position into an int; positions must stay below 2^32 bits. */
    static int packPosition(long position) {
        return (int) position;
    }

    static long unpackPosition(int packed) {
        return packed & 0xffffffffL;
    }

    long getPosition() {
        return pos;
    }

    RandomAccessStream skipBits(long n) {
        pos += n;
        return this;
    }

    /** Moves to the next byte boundary, if not on one. */
    RandomAccessStream alignToByte() {
        pos = (pos + 7) & ~7L;
        return this;
    }

    /** Limits the stream to {@code length} bits from {@code from} and moves there. */
    void setRange(long from, long length) {
        start = from;
        end = from + length;
        pos = from;
    }

    /** Returns a stream over the same range and at the same position. */
    RandomAccessStream duplicate() {
        return new RandomAccessStream(buffer, start, end, pos);
    }
}
