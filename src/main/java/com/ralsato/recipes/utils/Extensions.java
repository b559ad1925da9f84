package com.ralsato.recipes.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date helpers for the web service's JSON dates.
 */
public class Extensions {

	private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	/**
	 * Reads "/Date(1388534400000+0000)/" or "/Date(1388534400000)/"; the number is milliseconds
	 * since the epoch in UTC, so the offset does not change the instant.
	 */
	public static Date ConvertJSONStringToDate(String value) throws ParseException {
		// Null is matched as an empty string, so it ends in a ParseException instead of a
		// NullPointerException.
		Matcher matcher = JSON_DATE.matcher(value == null ? "" : value.trim());
		if (!matcher.matches()) {
			throw new ParseException("Not a JSON date: " + value, 0);
		}
		return new Date(Long.parseLong(matcher.group(1)));
	}

	public static String FormatDate(Date date, String pattern) {
		// The pattern is applied in the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}
}
