/*
 * Parses a packed, bit-level location database from a byte buffer and answers position queries for
 * access points and WCDMA cells. The constructor first checks an expiry value and a digest over a
 * seed, four trailer bytes and the key. It then walks a section list that fills up to four table
 * groups and builds up to two sorted indexes. Each query maps its key through an index to a local
 * key and tries the tables of one group in order. The three access point queries each use a
 * different group, and cell queries use the fourth.
 */
package com.fenbetia.wps;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * PositionSolver calculates positions from scans
 */
class PositionSolver implements PositionProvider<com.fenbetia.AccessPoint, com.fenbetia.WcdmaCellIdentity, AccessPointPosition> {
	private static final String[] strings = {decode(""),
			decode(""),
			decode(""),
			decode("")};
	private TableDescriptor[] primaryTables;
	private TableDescriptor[] secondaryTables;
	private TableDescriptor[] tertiaryTables;
	private TableDescriptor[] quaternaryTables;
	private SortedIndex primaryModel;
	private SortedIndex secondaryModel;
	private double primaryResolution;
	private double secondaryResolution;
	private double tertiaryResolution;
	private byte primaryOffset;
	private byte secondaryOffset;
	private final String key;

	/**
	 * Order matters here: verifyChecksum moves the buffer position to its end, and parsing then
	 * restarts from bit zero of the same buffer.
	 */
	PositionSolver(ByteBuffer buffer, String s) throws InvalidDataException {
		key = s;
		verifyChecksum(buffer, readSeed(buffer), s);
		parseTables(BitReader.wrap(buffer, 0L));
	}

	// String constants are stored masked with a repeating five-value XOR key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 5) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 58;
					break;
				default:
					mask = 22;
					break;
			}
			chars[i] = (char) (mask ^ chars[i]);
		}
		return new String(chars).intern();
	}

	private static double resolutionOf(TableDescriptor[] t) {
		// An empty group gets infinite resolution, which findPosition passes through unchanged.
		// Otherwise it is one over three times the largest value of the second field width; a
		// width of 4 gives 1/(3*15) = 1/45.
		return t.length <= 0 ? (1.0 / 0.0) : 1.0 / (3.0D * ((1L << t[0].fieldWidths[1]) - 1L));
	}

	private com.fenbetia.Pair<AccessPointPosition, long[]> findPosition(com.fenbetia.AccessPoint bssid, BitReader buffer, TableDescriptor[] table, double resolution) {
		// Every access point group is searched with the primary index and offset and 24 low key
		// bits; only the tables differ.
		TableMatch match = findEntry(bssid.getKey(), buffer, table, primaryModel, primaryOffset, (byte) 24);

		// The first metric plus 18 becomes the accuracy argument. The second metric scales the
		// resolution, and one sixth is added: with resolution 1/45 and a metric of 9 this gives
		// 1/6 + 0.2.
		return match == null ? null :
				com.fenbetia.Pair.of(new AccessPointPosition(bssid, match.location, match.metrics[0] + 18,
						Double.isInfinite(resolution) ? resolution : 1.0D / 6D + resolution * match.metrics[1]), match.attributes);
	}

	private static TableDescriptor readTable(BitReader reader, int attributeCount, byte[] fieldWidths, int shift) throws InvalidDataException {
		//Decodes one table descriptor from the bit stream.
		TableDescriptor descriptor = new TableDescriptor();

		// The three-bit per-table shift is added to the group shift, widening both origin fields
		// and shrinking scale; a group shift of 15 plus 2 gives 17 bits and a scale of 1/131072.
		shift += TableLookup.unsignedByte(reader.readByteBits(3));
		descriptor.latitudeOrigin = reader.readLong(com.fenbetia.MathUtils.bitsFor(180) + shift);
		descriptor.longitudeOrigin = reader.readLong(com.fenbetia.MathUtils.bitsFor(360) + shift);

		descriptor.latitudeBits = TableLookup.unsignedByte(reader.readByteBits(5));
		descriptor.longitudeBits = TableLookup.unsignedByte(reader.readByteBits(5));
		// The record count and attributes are var-length values that start on a byte boundary, so
		// the bit cursor is aligned first.
		reader.alignToByte();
		descriptor.recordCount = TableLookup.checkedInt(reader.readVarLong());
		if(attributeCount > 0) {
			descriptor.attributes = new long[attributeCount];
			for(int i = 0; i < attributeCount; i++) {
				descriptor.attributes[i] = reader.readVarLong();
			}
		}
		descriptor.firstBound = BitReader.decodeBound(reader.readFirstBound());
		descriptor.secondBound = BitReader.decodeBound(reader.readSecondBound());

		// A table whose origin is zero on both axes is rejected.
		if(descriptor.latitudeOrigin == 0L && descriptor.longitudeOrigin == 0L)
			throw new InvalidDataException(strings[3]);
		// All tables of one group share this same fieldWidths array.
		descriptor.fieldWidths = fieldWidths;
		descriptor.scale = 1.0 / (1L << shift);
		return descriptor;
	}

	private static TableMatch findEntry(long key, BitReader buffer, TableDescriptor[] table, SortedIndex index, byte keyBits, byte lowBits) {
		if(index == null || table == null)
			return null;
		// A negative index means the key prefix is absent, so no table is searched.
		int i = index.findIndex(TableLookup.keyPrefix(key, lowBits), buffer);
		if(i < 0)
			return null;
		key = TableLookup.localKey(key, i, lowBits);
		int j = 0;
		do {
			if(j >= table.length)
				break;
			Object pair = TableLookup.lookup(key, buffer, table[j], keyBits);
			if(pair != null) {
				// The hit's table index goes to TableLookup.promote before the match is built from
				// the pair's location, its metrics and that table's attributes.
				TableLookup.promote(table, j);
				return new TableMatch((Location)((com.fenbetia.Pair) (pair)).first, (int[])((com.fenbetia.Pair) (pair)).second, table[j].attributes);
			}
			j++;
		} while(true);
		return null;
	}

	private void parseTables(BitReader buffer) throws InvalidDataException {
		// The section size is read through a copy positioned 160 bits back, which leaves the main
		// reader's cursor in place for the step back below.
		BitReader headerBlock = buffer.duplicateAt(buffer.position());
		long sectionSize = headerBlock.skip(-160L).readUnsigned(32);

		buffer.move(-BitReader.bitsOf(TableLookup.checkedInt(sectionSize)));

		// readTables moves tDirectory to reach each table body, and skipped sections advance it
		// too, so later offsets stay relative to the right place.
		BitReader tDirectory = buffer.region(0L, 48L);
		boolean dataFound = false;
		do {
			if(!buffer.hasRemaining())
				break;
			// Each entry starts with a five-bit type. Types 0 to 2 fill the access point groups
			// and 5 fills the cell group. Types 3 and 4 only mark that data exists, and other
			// types are skipped.
			switch(buffer.readInt(5)) {
				case 0: // '\0'
					assert primaryTables == null;
					primaryTables = readTables(buffer, tDirectory, 2, 0, 15);
					primaryResolution = resolutionOf(primaryTables);
					dataFound = true;
					break;

				case 1: // '\001'
					assert secondaryTables == null;
					secondaryTables = readTables(buffer, tDirectory, 2, 0, 15);
					secondaryResolution = resolutionOf(secondaryTables);
					dataFound = true;
					break;

				case 2: // '\002'
					assert tertiaryTables == null;
					tertiaryTables = readTables(buffer, tDirectory, 2, 1, 15);
					tertiaryResolution = resolutionOf(tertiaryTables);
					dataFound = true;
					break;

				case 5: // '\005'
					assert quaternaryTables == null;
					// Cell tables need no attribute minimum, use a smaller base shift and do not
					// set dataFound.
					quaternaryTables = readTables(buffer, tDirectory, 0, 0, 11);
					break;

				case 3: // '\003'
				case 4: // '\004'
					dataFound = true;
					// fall through: the section itself is skipped

				default:
					// An unused section is passed over as a three-bit count of five-bit values and
					// a byte alignment. A 24-bit count of 24-bit byte offsets follows, each of
					// which advances tDirectory.
					buffer.skip(buffer.readInt(3) * 5L).alignToByte();
					int unknownWindowCount = buffer.readInt(24);
					for(int i = 0; ; i++) {
						if(i >= unknownWindowCount)
							break;
						tDirectory.move(buffer.readInt(24) * 8);
					}
					break;
			}
		} while(true);
		// A second 32-bit size, read at the tail, locates the index block that precedes it.
		sectionSize = buffer.tail().readUnsigned(32);

		buffer.move(-BitReader.bitsOf(TableLookup.checkedInt(sectionSize)));
		if(dataFound) {
			// The primary index is built only if a data section was seen. Its offset is 24 plus
			// the bits needed for its entry count, and never less than 25.
			primaryModel = new SortedIndex((byte) 24, buffer);
			primaryOffset = (byte) (Math.max(1, com.fenbetia.MathUtils.bitsFor(primaryModel.getEntryCount())) + 24);
		}

		if(quaternaryTables != null) {
			// The cell index is read from the same reader after the primary one, with 32 as the
			// base offset.
			secondaryModel = new SortedIndex((byte) 20, buffer);
			secondaryOffset = (byte) (Math.max(1, com.fenbetia.MathUtils.bitsFor(secondaryModel.getEntryCount())) + 32);
		}
	}

	private static void verifyChecksum(ByteBuffer buffer, byte[] DONTKNOW, String key) throws InvalidDataException {
		((Buffer) buffer).position(buffer.limit() - 20);
		byte[] data = new byte[4];
		buffer.get(data);
		byte[] md5 = (new DigestBuilder()).update(DONTKNOW).update(data).update(com.fenbetia.CollectionUtils.stringToBytes(key)).digest();
		byte[] check = new byte[md5.length];
		buffer.get(check);
		if(!Arrays.equals(check, md5))
			throw new InvalidDataException(strings[1]);
	}

	private static byte[] readBytes(BitReader buffer, int floor) {
		//Read a byte array out of the buffer, at least floor bytes long.
		int size = buffer.readInt(3);
		// Bytes past the read count stay zero, so indexes up to floor-1 are always valid;
		// resolutionOf relies on index 1 for groups read with floor 2.
		byte bytes[] = new byte[Math.max(size, floor)];
		for(int i = 0; i < size; i++) {
			bytes[i] = buffer.readByteBits(5);
		}
		buffer.alignToByte();
		return bytes;
	}

	private static byte[] readSeed(ByteBuffer buffer) throws InvalidDataException {
		// The value 0xffff turns the check off. Any other value is accepted only while the current
		// time in milliseconds divided by 0x5265c00 does not exceed it.
		int i = buffer.getShort() & 0xffff;
		if(i == 0xffff || System.currentTimeMillis() / 0x5265c00L <= i) {
			byte[] buf;
			buf = new byte[6];
			((Buffer) buffer).reset();
			((Buffer) buffer).position(buffer.position());
			buffer.get(buf);

			return buf;
		} else {
			throw new InvalidDataException(strings[0]);
		}
	}

	private static TableDescriptor[] readTables(BitReader header, BitReader body, int floor, int minAttributeCount, int shift) throws InvalidDataException {
		//Header is the table list.  Body is the block that holds the tables themselves.
		//Floor is the smallest acceptable size of the byte array read from the header.
		//minAttributeCount is the smallest accepted attribute count.
		//Shift is added to the shift read for each table.
		int attributeCount = header.readInt(2);
		// The count is two bits, so 0 to 3. The tertiary group requires at least one, because
		// getPositionConfidences reads attribute zero.
		if(attributeCount < minAttributeCount)
			throw new InvalidDataException(strings[2]);
		byte fieldWidths[] = readBytes(header, floor);
		TableDescriptor tables[] = new TableDescriptor[header.readInt(24)];
		for(int j = 0; j < tables.length; j++) {
			// Each offset is in bytes and is multiplied by 8 to get bits before moving the body
			// reader.
			tables[j] = readTable(body.move(header.readInt(24) * 8), attributeCount, fieldWidths, shift);
		}
		return tables;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccessPointPosition getPosition(com.fenbetia.AccessPoint bssid, BitReader buffer) {
		com.fenbetia.Pair<AccessPointPosition, long[]> p = findPosition(bssid, buffer, primaryTables, primaryResolution);
		// Only the position is returned; the matching table's attributes are dropped.
		return p == null ? null : p.first;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CellPosition getPositionFromBeacon(com.fenbetia.WcdmaCellIdentity cgi, BitReader buffer) {
		// Cells use the secondary index and offset with 32 low key bits.
		TableMatch e = findEntry(cgi.getCellKey(), buffer, quaternaryTables, secondaryModel, secondaryOffset, (byte) 32);

		return e == null ? null : new CellPosition(cgi, e.location);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AccessPointPosition getFallbackPosition(com.fenbetia.AccessPoint bssid, BitReader buffer) throws InvalidDataException {
		// This runs the same search as getPosition over the secondary tables, still using the
		// primary index.
		com.fenbetia.Pair<AccessPointPosition, long[]> p = findPosition(bssid, buffer, secondaryTables, secondaryResolution);
		return p == null ? null : p.first;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public com.fenbetia.Pair<AccessPointPosition, Integer> getPositionConfidences(com.fenbetia.AccessPoint bssid, BitReader buffer) throws InvalidDataException {
		com.fenbetia.Pair<AccessPointPosition, long[]> p = findPosition(bssid, buffer, tertiaryTables, tertiaryResolution);
		// The matching table's first attribute is converted with checkedInt and returned as the
		// confidence.
		return p == null ? null : com.fenbetia.Pair.of(p.first, Integer.valueOf(TableLookup.checkedInt(p.second[0])));
	}
}
