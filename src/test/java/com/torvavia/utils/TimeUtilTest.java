package com.torvavia.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/** Times read back from the text that this class's formats write. */
public class TimeUtilTest {

	@Test
	public void getMsReadsTheTwentyFourHourClock() {
		Calendar noon = Calendar.getInstance();
		// An hour of 12 is where a twelve-hour reading would give a different time.
		noon.set(2013, Calendar.APRIL, 3, 12, 30, 50);
		noon.set(Calendar.MILLISECOND, 0);
		String text = new SimpleDateFormat(TimeUtil.dateFormatHMS2).format(noon.getTime());
		assertEquals(noon.getTimeInMillis(), TimeUtil.getMs(text));
	}
}
