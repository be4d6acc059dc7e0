package com.fenbetia.wps;

import com.fenbetia.MathUtils;

/**
 * A read-only sorted array of numeric values that is searched using binary search. The array is
 * read from a {@link RandomAccessStream}. Since the array must be searchable, all values must
 * be the same size in the array. The entry size is specified in bits and can be anywhere from 1-31
 * bits.
 */
class SortedIndex {
    private static final String decodedString;
    static{
        char[] decodedChars = "".toCharArray();
        for(int i = 0, mlen = decodedChars.length; i < mlen; i++){
            int key = 0;
            switch(i % 5)
            {
                case 0:
                    key = 0x0e; break;
                case 1:
                    key = 0x25; break;
                case 2:
                    key = 0x4b; break;
                case 3:
                    key = 0x31; break;
                default:
                    key = 0x3f; break;
            }
            decodedChars[i] ^= key;
        }
        decodedString = new String(decodedChars).intern();
    }

    // packed stream position of the array data
    private final int dataOffset;
    // number of entries in this array
    private final int entryCount;
    // number of bits per entry
    private final byte entrySize;

    /**
     * Creates an array reader and moves the stream past the array's entries.
     * @param entrySize number of bits per entry in this array
     * @param is The {@link RandomAccessStream} positioned at the start of this array.
     */
    SortedIndex(byte entrySize, RandomAccessStream is) throws DatabaseException {
        if (entrySize <= 0 || entrySize >= 32)
            throw new IllegalArgumentException(decodedString);
        this.entrySize = entrySize;

        // the entry count takes entrySize bits rounded up to whole bytes
        entryCount = is.readBits(MathUtils.divideRoundUp(entrySize, 8) * 8);
        // store the position of the array data
        dataOffset = RandomAccessStream.packPosition(is.getPosition());
        // seek past it
        is.skipBits((long) entryCount * entrySize).alignToByte();
    }

    int getEntryCount() {
        return entryCount;
    }

    /**
     * Return the index of the given value, if present in this array.
     * @param value a key into this array
     * @param is the {@link RandomAccessStream} to read from.
     * @return the array index, or -1 if not found
     */
    int findIndex(int value, RandomAccessStream is) {
        final int flowFlag = LocationEngine.flowFlag;
        is.setRange(RandomAccessStream.unpackPosition(dataOffset), (long) entryCount * entrySize);
        int left = 0;
        int right = entryCount - 1;
        while (left <= right) {
            final int mid = (left + right) / 2;
            // read the entry at the midpoint
            final int test = is.duplicate().skipBits(mid * (long) entrySize).readBits(entrySize);
            if (value < test) {
                right = mid - 1;
                if (flowFlag == 0) continue;
            }
            if (value > test) {
                left = mid + 1;
                if (flowFlag == 0) continue;
            }
            return mid;
        }
        return -1;
    }
}
