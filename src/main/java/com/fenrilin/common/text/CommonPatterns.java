/*
 * Shared precompiled regular expressions for ASCII alphanumerics, phone numbers, and
 * day-month-year dates with three kinds of separators.
 */
package com.fenrilin.common.text;

import java.util.regex.Pattern;

/**
 * Common text patterns.
 *
 */
public final class CommonPatterns
{

	public static final Pattern ALPHA_NUMERICAL_ASCII_PATTERN = Pattern.compile("[a-zA-Z0-9]+");

	/**
	 * An optional leading plus followed by 9 to 15 digits, so +123456789 matches.
	 */
	public static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^[\\+]?[0-9]{9,15}$");

	/**
	 * Anchored only at the start, so with find() any text after the four-digit year still matches.
	 */
	public static final Pattern DATE_WITH_DASHES_PATTERN = Pattern.compile("^\\d{1,2}-\\d{1,2}-\\d{4}");

	public static final Pattern DATE_WITH_SLASHES_PATTERN = Pattern.compile("^\\d{1,2}/\\d{1,2}/\\d{4}");

	public static final Pattern DATE_WITH_DOTS_PATTERN = Pattern.compile("^\\d{1,2}\\.\\d{1,2}\\.\\d{4}");

	private CommonPatterns()
	{
		// This class is not to be instantiated
	}

}
