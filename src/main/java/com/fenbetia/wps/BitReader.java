package com.fenbetia.wps;

import java.nio.ByteBuffer;

/**
 * A {@link RandomAccessStream} with positions counted from the start of its range; a negative
 * position, or a move before the start, counts back from the end of the range. Sizes and bounds
 * stored in the data are in bytes.
 */
final class BitReader extends RandomAccessStream {
    private BitReader(ByteBuffer buffer, long start, long end, long pos) {
        super(buffer, start, end, pos);
    }

    /** Returns a reader over the whole buffer, from bit {@code offset} on. */
    static BitReader wrap(ByteBuffer buffer, long offset) {
        return new BitReader(buffer, offset, buffer.limit() * 8L, offset);
    }

    /** Returns the number of bits in {@code bytes} bytes. */
    static long bitsOf(int bytes) {
        return bytes * 8L;
    }

    /** Returns the bit index of byte offset {@code bytes}. */
    static int toIndex(int bytes) {
        return bytes * 8;
    }

    /** Returns a stored 32-bit value as unsigned. */
    static long decodeValue(int raw) {
        return raw & 0xffffffffL;
    }

    /** Returns the bit index of a stored byte bound. */
    static long decodeBound(int bytes) {
        return bitsOf(bytes);
    }

    private long target(long p) {
        return p < 0 ? end + p : start + p;
    }

    BitReader readerAt(long p) {
        return new BitReader(buffer, start, end, target(p));
    }

    BitReader duplicateAt(long p) {
        return readerAt(p);
    }

    BitReader seek(long p) {
        pos = target(p);
        return this;
    }

    BitReader skip(long n) {
        return seek(position() + n);
    }

    BitReader move(long n) {
        return skip(n);
    }

    @Override
    BitReader skipBits(long n) {
        return skip(n);
    }

    /** Returns a reader over this range less {@code head} bits at the start and {@code tail} bits at the end. */
    BitReader subReader(long head, long tail) {
        return new BitReader(buffer, start + head, end - tail, start + head);
    }

    BitReader region(long head, long tail) {
        return subReader(head, tail);
    }

    /** Returns a reader over the rest of this range. */
    BitReader tail() {
        return new BitReader(buffer, pos, end, pos);
    }

    BitReader align() {
        alignToByte();
        return this;
    }

    @Override
    BitReader alignToByte() {
        super.alignToByte();
        return this;
    }

    long position() {
        return pos - start;
    }

    long limit() {
        return end - start;
    }

    boolean hasRemaining() {
        return pos < end;
    }

    int readInt(int n) {
        return (int) read(n);
    }

    byte readByte(int n) {
        return (byte) read(n);
    }

    byte readByteBits(int n) {
        return readByte(n);
    }

    long readLong(int n) {
        return read(n);
    }

    long readUnsigned(int n) {
        return read(n);
    }

    /** Reads a number stored in bytes of 7 bits each, low first, with the top bit set on all but the last. */
    long readVarLong() {
        long v = 0;
        long b;
        int shift = 0;
        do {
            b = read(8);
            v |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    int readWord() {
        return (int) read(16);
    }

    int readSeed() {
        return (int) read(32);
    }

    int readNonce() {
        return (int) read(32);
    }

    int readFirstBound() {
        return (int) read(32);
    }

    int readSecondBound() {
        return (int) read(32);
    }
}
