package com.fenbetia.wps;

final class TableRange
{
	final LocationEngine	outer;
	final Schedule	source;
	final int		rangeStart;
	final int		rangeEnd;

	TableRange(LocationEngine _pm, Schedule schedule1, int i, int j)
	{
		outer = _pm;
		source = schedule1;
		rangeStart = i;
		rangeEnd = j;
	}
}
