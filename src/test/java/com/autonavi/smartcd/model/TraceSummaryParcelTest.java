/*
 * Writes a TraceSummary with a set of fields filled into a Parcel and reads it back through
 * CREATOR. It then compares the two by toString and by the end time in milliseconds.
 */
package com.autonavi.smartcd.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A trace summary travels between the trace screens in a Parcel: every field comes back. */
@RunWith(RobolectricTestRunner.class)
public class TraceSummaryParcelTest {
	@Test
	public void roundTripKeepsEveryField() {
		TraceSummary s = new TraceSummary();
		s.traceId = 7;
		s.maxSpeed = 98;
		s.traceMeter = 12345;
		s.timeSecond = 600;
		s.traceByte = 400;
		s.uploadByte = 100;
		s.startTime = new TimeFormat(1425817845250L);
		// This is 600,000 ms after the start time, matching the timeSecond of 600.
		s.endTime = new TimeFormat(1425818445250L);
		s.oilScore = 80;
		s.slamCount = 2;
		s.startPointCoordX = 419040000;
		s.endAddress = "B";
		Parcel p = Parcel.obtain();
		s.writeToParcel(p, 0);
		// Rewound to 0, since reading starts at the current position, which writing has left at
		// the end.
		p.setDataPosition(0);
		TraceSummary r = TraceSummary.CREATOR.createFromParcel(p);
		assertEquals(s.toString(), r.toString());
		assertEquals(1425818445250L, r.endTime.getMillseconds());
	}
}
