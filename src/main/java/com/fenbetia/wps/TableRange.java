/*
 * Immutable holder that ties a LocationEngine and a Schedule to an integer start and end.
 */
package com.fenbetia.wps;

final class TableRange
{
	final LocationEngine	outer;
	final Schedule	source;
	final int		rangeStart;
	final int		rangeEnd;

	TableRange(LocationEngine outer, Schedule source, int rangeStart, int rangeEnd)
	{
		this.outer = outer;
		this.source = source;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}
}
