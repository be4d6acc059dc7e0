/*
 * Position provider backed by a packed binary file. The constructor reads a four-byte prefix,
 * checks a 16-byte trailer digest over that prefix and the key, then decodes a table of entries,
 * each with a reference coordinate, bit widths and seeds. getPosition tries the entries in turn,
 * deriving a lookup address per entry when a key is set, and on a match builds a SourcePosition
 * with a range and a probability. The other provider lookups return null.
 */
package com.fenbetia.wps;

import com.fenbetia.MathUtils;
import com.fenbetia.CellBeacon;
import com.fenbetia.Pair;
import com.fenbetia.SourceId;
import com.fenbetia.TextCodec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

class LocationDataFile implements PositionProvider<SourceId, CellBeacon, SourcePosition> {
    /**
     * Index 0 is raised for an entry with a zero location and index 1 for a trailer digest
     * mismatch.
     */
    private static final String[] ERROR_MESSAGES;

    static {
        String[] encoded = { "", "" };
        String[] messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[i] = (char) (mask ^ chars[i]);
                i++;
            }
            messages[n] = new String(chars).intern();
        }
        ERROR_MESSAGES = messages;
    }

    private final String key;
    private final DataFileEntry[] entries;

    /**
     * The prefix must be read before verifyTrailer, which leaves the buffer positioned at its end;
     * the entry reader is therefore wrapped from offset 0 rather than from the current position. A
     * digest mismatch or a zero location throws CorruptDataException.
     */
    LocationDataFile(ByteBuffer source, String key) throws CorruptDataException {
        this.key = key;
        byte[] prefix = readPrefix(source);

        verifyTrailer(source, prefix, key);
        entries = readEntries(BitReader.wrap(source, 0L));
    }

    /**
     * Builds a 48-bit address: bytes 0 to 3 of the digest over the first eight characters of the
     * BSSID text and the salt fill bits 47 to 16, and the low 16 bits of the BSSID fill bits 15 to
     * 0. Each mask also drops the sign extension of negative bytes, so a byte 0xAB lands as
     * exactly 0xAB in bits 47 to 40. A BSSID text shorter than eight characters makes substring
     * throw.
     */
    private static long deriveKey(SourceId bssid, byte[] salt) {
        byte[] hmac = new DigestBuilder().update(TextCodec.encode(bssid.toString().substring(0, 8)))
                .update(salt).digest();
        long result = 0;

        result |= (((long)hmac[0] << 40) & 0xff0000000000L);
        result |= (((long)hmac[1] << 32) & 0x00ff00000000L);
        result |= (((long)hmac[2] << 24) & 0x0000ff000000L);
        result |= (((long)hmac[3] << 16) & 0x000000ff0000L);
        result |= bssid.toLong() & 0x00000000ffffL;

        return result;
    }

    // the last 16 bytes hold a digest of the prefix and the key
    private static void verifyTrailer(ByteBuffer source, byte[] prefix, String key)
        throws CorruptDataException {
        // The digest covers the prefix first and the key bytes second, so the same order must be
        // used wherever the trailer is written.
        byte[] pi = new DigestBuilder().update(prefix).update(TextCodec.encode(key)).digest();
        byte[] actualPi = new byte[16];

        ((Buffer) source).position(source.limit() - actualPi.length);
        source.get(actualPi);

        if (!Arrays.equals(actualPi, pi)) {
            throw new CorruptDataException(ERROR_MESSAGES[1]);
        }
    }

    private static byte[] readPrefix(ByteBuffer source) {
        final int prefixLength = 4;
        byte[] prefix = new byte[prefixLength];

        ((Buffer) source).reset();
        ((Buffer) source).position(source.position());
        source.get(prefix);

        return prefix;
    }

    private static DataFileEntry[] readEntries(BitReader source) throws CorruptDataException {
        int flowGuard = RuntimeFlags.flowGuard;
        // The entry count is a 16-bit value read starting 128 bits before the reader's limit.
        int count = source.readerAt(source.limit()).skip(-128L).readInt(16);

        // Steps back one 32-bit offset per entry to reach the start of the offset table.
        source.seek(-count * 32);

        DataFileEntry[] res = new DataFileEntry[count];
        BitReader reader = source.subReader(0L, 32L);

        int i = 0;
        while (source.hasRemaining()) {
            // Each 32-bit offset is read as unsigned and converted to an index, then used to seek
            // the entry reader.
            long entryPosition = EntryDecoder.toUnsigned(
                BitReader.toIndex(EntryDecoder.toUnsigned(source.readBits(32))));

            res[i] = readEntry(reader.seek(entryPosition));
            i++;

            // the flow guard stops after the first entry
            if (flowGuard != 0) {
                break;
            }
        }

        return res;
    }

    private static DataFileEntry readEntry(BitReader source) throws CorruptDataException {
        DataFileEntry res = new DataFileEntry();

        // The fractional precision is a 3-bit field plus 11, so it ranges from 11 to 18 bits and
        // widens both coordinates below.
        int bits = EntryDecoder.toUnsigned(source.readByte(3)) + 11;

        res.lng = source.readLong(MathUtils.bitsFor(360) + bits);
        res.lat = source.readLong(MathUtils.bitsFor(180) + bits);

        res.rangeBits = EntryDecoder.toUnsigned(source.readByte(5));
        res.signalRangeBits = EntryDecoder.toUnsigned(source.readByte(5));

        res.signalBits = new byte[2];
        res.signalBits[0] = source.readByte(3);
        res.signalBits[1] = source.readByte(3);

        source.align().readWord(); // skipped field

        res.correctionsTableSequence = EntryDecoder.toUnsigned(source.readWord());

        res.hashSeed = BitReader.decodeValue(source.readSeed());
        res.nonce = BitReader.decodeValue(source.readNonce());

        // A check after all fields are read, so a malformed entry still consumes its full width
        // before failing.
        if (res.lng == 0 && res.lat == 0) { // zero means invalid location
            throw new CorruptDataException(ERROR_MESSAGES[0]);
        }

       // The coordinate unit is 2 to the minus bits, for example 1/2048 when bits is 11.
       res.step = (double)1 / (double)(1L << bits);

        return res;
    }

    @Override
    public SourcePosition getPosition(SourceId bssid, BitReader reference) {
        final byte keyBits = (byte)0x30;
        int flowGuard = RuntimeFlags.flowGuard;

        for (int i = 0; i < entries.length; i++) {
            DataFileEntry entry = entries[i];
            // With a non-empty key the salt is the entry's longitude text, latitude text and key
            // joined, for example lng 123, lat -45 and key "k" give "123-45k"; without a key the
            // raw BSSID value is the address.
            long address = key != null && key.length() > 0
                    ? deriveKey(bssid, TextCodec.encode(Long.toString(entry.lng) +
                                                       Long.toString(entry.lat) + key))
                    : bssid.toLong();

            Pair<Location, int[]> res =
                EntryDecoder.locate(address, reference, entry, keyBits);

            if (res != null) {
                int fixRange = res.second[0] + 18;
                // With signalBits[1] equal to 2 this is 1/((4-1)*3) = 1/9, and with res.second[1]
                // equal to 3 the probability is 1/3 + 1/6 = 0.5; a width of 0 divides by zero,
                // giving infinity, which is passed through unchanged.
                double rangePrec =
                    1.0 / (((1L << entry.signalBits[1]) - 1L) * 3.0);
                double rangeProb =
                    !Double.isInfinite(rangePrec) ? rangePrec * res.second[1] + 1.0 / 6.0 : rangePrec;

                // move the matching entry to the front
                EntryDecoder.moveToFront(entries, i);

                return new SourcePosition(bssid, res.first, fixRange, rangeProb);
            }

            // the flow guard stops after the first entry
            if (flowGuard != 0) {
                break;
            }
        }

        // Null when no entry yields a match.
        return null;
    }

    /**
     * This provider answers only getPosition; beacon, fallback and confidence lookups always
     * return null.
     */
    @Override
    public BeaconPosition getPositionFromBeacon(CellBeacon beacon,
                                                   BitReader reference) {
        return null;
    }

    @Override
    public SourcePosition getFallbackPosition(SourceId bssid, BitReader reference) {
        return null;
    }

    @Override
    public Pair<SourcePosition, Integer> getPositionConfidences(SourceId bssid,
            BitReader reference) {
        return null;
    }
}
