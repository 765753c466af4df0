/*
 * Small static helpers that check for null or empty strings and that read and write dates.
 */
package com.solvelin.Solvelin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Parses "yyyy-MM-dd"; a missing or empty text does not parse either.
	 */
	public static Date parseDateYMD(String value) throws ParseException {
		// Null or empty text throws the same ParseException as text that does not parse, so
		// callers handle a single failure.
		if (isEmpty(value)) {
			throw new ParseException("no date", 0);
		}
		// Builds a new SimpleDateFormat on each call because instances of that class must not be
		// shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd").parse(value);
	}

	public static String formatDate(long millis) {
		// Day and month are not padded, so the 5th of March formats as 5.3 followed by the year,
		// in the default time zone.
		return new SimpleDateFormat("d.M.yyyy").format(new Date(millis));
	}
}
