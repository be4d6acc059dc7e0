/*
 * Tests two internals of the location store. A Scan stub reports n access points, all null,
 * because only its size matters here. The first test tracks a LocationBucket's beacon total across
 * its primary and secondary parts, reading the private secondarySize field by reflection. The
 * second test packs a longitude and a latitude into one big-endian long and decodes it with the
 * private static readEntry method.
 */
package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenbetia.AccessPoint;
import com.fenbetia.CellScanResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

/** The scan bucket's beacon capacity and the blocks of a location data file. */
public class WpsTest {
	/** A scan of {@code n} access points. */
	private static final class Scan implements ScanEntry {
		private final Collection<AccessPoint> aps;

		Scan(int n) {
			// nCopies builds a list of the given length without building any access points.
			aps = Collections.nCopies(n, null);
		}

		@Override public int size() { return aps.size(); }
		@Override public boolean hasBeacons() { return true; }
		@Override public boolean isSubsetOf(ScanEntry other) { return false; }
		@Override public boolean isGpsEqual(ScanEntry other) { return true; }
		@Override public Collection<AccessPoint> getAPs() { return aps; }
		@Override public Collection<CellScanResult> getCells() { return Collections.emptyList(); }
		@Override public Collection<GpsLocation> getGpsLocations() { return Collections.emptyList(); }
	}

	private static int beacons(LocationBucket bucket) throws Exception {
		Field secondarySize = LocationBucket.class.getDeclaredField("secondarySize");
		secondarySize.setAccessible(true);
		// The total is the bucket's count plus the private secondarySize field, so scans moved to
		// the secondary part are still counted.
		return bucket.totalCount() + secondarySize.getInt(bucket);
	}

	@Test
	public void bucketKeepsToItsCapacity() throws Exception {
		LocationBucket bucket = new LocationBucket(10);
		Scan a = new Scan(5);
		bucket.add(a);
		bucket.add(new Scan(1));
		bucket.promoteToSecondary(a);
		// The scans add up to 5 + 1 + 5 = 11 beacons, one over the capacity of 10. The bucket ends
		// with 6.
		bucket.add(new Scan(5));
		assertEquals(6, beacons(bucket));

		// a scan larger than the bucket replaces everything
		Scan big = new Scan(12);
		// A scan of 12 beacons, larger than the capacity of 10, becomes the first scan, and the
		// total becomes 12.
		bucket.add(big);
		assertSame(big, bucket.getFirst());
		assertEquals(12, beacons(bucket));
	}

	@Test
	public void blockOriginHoldsItsLongitudeAndLatitude() throws Exception {
		// 3 bits: 11 fraction bits; longitude 20 bits (9 + 11), latitude 19 (8 + 11); the rest zero
		long lng = Math.round((116.4 + 180) * 2048), lat = Math.round((39.9 + 90) * 2048);
		// Shifting by 41 places the longitude in bits 41–60. Shifting by 22 places the latitude in
		// bits 22–40. Bits 61–63 stay zero.
		long bits = (lng << 41) | (lat << 22);
		// ByteBuffer writes big-endian by default, so bit 63 of the long lands in the first byte
		// the reader sees.
		ByteBuffer data = ByteBuffer.allocate(24).putLong(0, bits);
		Method readEntry = LocationDataFile.class.getDeclaredMethod("readEntry", BitReader.class);
		readEntry.setAccessible(true);
		// invoke receives null as its target, because readEntry is static.
		DataFileEntry e = (DataFileEntry) readEntry.invoke(null, BitReader.wrap(data, 0));
		// Rounding to 1/2048 leaves an error of at most about 0.00024 degrees, well inside 1e-3.
		assertEquals(116.4, e.lng * e.step - 180, 1e-3);
		assertEquals(39.9, e.lat * e.step - 90, 1e-3);
	}
}
