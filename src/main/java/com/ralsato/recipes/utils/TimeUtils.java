package com.ralsato.recipes.utils;

import java.util.Calendar;

/**
 * Time conversion helpers.
 */
public class TimeUtils {

	/**
	 * Epoch milliseconds of the given local date and time; month is zero-based as DatePicker
	 * gives it.
	 */
	public static long ToMilliSeconds(int day, int month, int year, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current milliseconds, which set() leaves alone, so equal inputs give
		// equal results.
		calendar.clear();
		calendar.set(year, month, day, hour, minute, 0);
		return calendar.getTimeInMillis();
	}
}
