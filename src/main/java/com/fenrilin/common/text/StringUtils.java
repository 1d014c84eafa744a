package com.fenrilin.common.text;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.cache.Cache;
import com.fenrilin.common.cache.LRUCache;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static utilities for manipulating Strings. Static methods written in this class shouldn't use {@link org.slf4j.Logger}.
 *
 */
public final class StringUtils
{

	/**
	 * Matches all leading whitespace characters.
	 */
	private static final Pattern WHITE_SPACE_START_PATTERN = Pattern.compile("^\\s+");

	/**
	 * Matches all trailing whitespace characters.
	 */
	private static final Pattern WHITE_SPACE_END_PATTERN = Pattern.compile("\\s+$");

	private static final Pattern EOL_PATTERN = Pattern.compile("\r\n|\r|\n");

	private static final Pattern MULTISPACE_PATTERN = Pattern.compile(" {2,}");

	private static final int MAX_PATTERNS_IN_CACHE = 200;

	/**
	 * Shared by replace() and matches(); synchronized so concurrent callers can use it, and
	 * bounded to 200 entries so arbitrary patterns cannot grow it without end.
	 */
	private static Cache<String, Pattern> patternCache = new LRUCache<String, Pattern>(MAX_PATTERNS_IN_CACHE)
			.synchronizedCache();

	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	private StringUtils()
	{
		// This class is not to be instantiated
	}

	/**
	 * Cut string, so it has no more than given number of characters. If cutting is required, string will end with "...".
	 *
	 * @param input
	 *            string to cut
	 * @param maxLength
	 *            max length after cutting
	 * @return Shortenned string or original String if length is less then <code>maxLength</code>
	 */
	public static String cut(final String input, final int maxLength)
	{
		if (input != null && input.length() > maxLength)
		{
			String cutInput = input.substring(0, maxLength);
			// The ellipsis takes three of the maxLength characters, e.g. cut("abcdefgh", 6) gives
			// "abc...". With maxLength of 3 or less the cut text has no ellipsis.
			if (cutInput.length() > 3)
			{
				cutInput = cutInput.substring(0, cutInput.length() - 3) + "...";
			}
			return cutInput;
		}
		return input;
	}

	public static String trim(final String input)
	{
		return input == null ? null : input.trim();
	}

	public static String trimLeading(final String input)
	{
		if (input == null)
		{
			return input;
		}
		final Matcher m = WHITE_SPACE_START_PATTERN.matcher(input);
		return m.replaceAll("");
	}

	public static String trimTrailing(final String input)
	{
		if (input == null)
		{
			return input;
		}
		final Matcher m = WHITE_SPACE_END_PATTERN.matcher(input);
		return m.replaceAll("");
	}

	/**
	 * Checks if the String is blank.
	 *
	 * @return true if the String is <code>null</code>, empty (omitting white spaces).
	 */
	public static boolean isBlank(final String input)
	{
		// A null input counts as blank, so isNotBlank(null) is false.
		return input == null || "".equals(input) || "".equals(input.trim());
	}

	/**
	 * Checks if the String isn't blank.
	 *
	 * @see #isBlank(String)
	 */
	public static boolean isNotBlank(final String input)
	{
		return !isBlank(input);
	}

	/**
	 * Converts input and returns an empty String instead of <code>null</code>, in case of any such value.
	 */
	public static String blankIfNull(final Object input)
	{
		final String ret = CommonUtils.safeToString(input);
		return ret == null ? "" : ret;
	}

	/**
	 * Replace all occurrences of End-Of-Line characters with String passed in parameter.
	 *
	 * @param input
	 *            input string
	 * @param replaceWith
	 *            replacement String
	 * @return the string with replaced EOL characters
	 */
	public static String replaceEOLs(final String input, final String replaceWith)
	{
		final Matcher m = EOL_PATTERN.matcher(input);
		return m.replaceAll(replaceWith);
	}

	/**
	 * Replaces all occurrences of <code>regexPattern</code> within an input String with given replacement String.
	 *
	 * @param regexPattern
	 *            regex pattern
	 * @param replaceWith
	 *            replacement string
	 * @return string with replaced patterns
	 */
	public static String replace(final String input, final String regexPattern, final String replaceWith)
	{
		// Two threads may both miss and compile the same pattern; the later put just replaces an
		// equal one.
		Pattern cPattern = patternCache.get(regexPattern);
		if (cPattern == null)
		{
			cPattern = Pattern.compile(regexPattern);
			patternCache.put(regexPattern, cPattern);
		}

		final Matcher m = cPattern.matcher(input);
		return m.replaceAll(replaceWith);
	}

	/**
	 * Checks if given input matches given regexp pattern.
	 */
	public static boolean matches(final String input, final String pattern)
	{
		// The whole input must match, not just a part of it.
		Pattern cPattern = patternCache.get(pattern);
		if (cPattern == null)
		{
			cPattern = Pattern.compile(pattern);
			patternCache.put(pattern, cPattern);
		}

		final Matcher m = cPattern.matcher(input);
		return m.matches();
	}

	/**
	 * Replace all occurrences of multiple spaces with single spaces.
	 */
	public static String condenseSpaces(final String input)
	{
		final Matcher m = MULTISPACE_PATTERN.matcher(input);
		return m.replaceAll(" ");
	}

	/**
	 * Transform provided byte array into hexadecimal String. It will only support chars belonging to <small>[0..9A..F]</small>
	 * set.
	 */
	public static String toHexString(final byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		else
		{
			final StringBuilder sb = new StringBuilder(bytes.length << 1);
			for (final byte b : bytes)
			{
				// The mask drops sign-extension bits, e.g. byte -1 gives "FF" and not an index out
				// of range.
				sb.append(HEX_CHARS[(b >> 4) & 0xF]); // four most significant bits
				sb.append(HEX_CHARS[b & 0xF]); // then four least significant bits
			}
			return sb.toString();
		}
	}

	/**
	 * Translate hex String into byte array. It will only support chars belonging to <small>[0..9A..F]</small> set.
	 *
	 * @param input
	 *            a hex String
	 * @return byte array representation of <code>input</code>
	 */
	public static byte[] fromHexString(final String input)
	{
		// Odd length is rejected before any parsing; a null input throws NullPointerException.
		if ((input.length() & 1) == 1)
		{
			throw new IllegalArgumentException("The input must have even number of characters.");
		}
		else
		{
			final byte[] bytes = new byte[input.length() / 2];
			for (int i = 0; i < input.length();)
			{
				final char c1 = input.charAt(i++);
				final char c2 = input.charAt(i++);

				// i has already been advanced by two, so i / 2 - 1 is the index of the pair just
				// read, e.g. i = 2 gives 0.
				bytes[(i / 2) - 1] = (byte) ((CharacterUtils.fromHex(c1) << 4) | CharacterUtils.fromHex(c2));
			}

			return bytes;
		}
	}

	/**
	 * Remove all diacritic characters from input. Any other non-ASCII characters left after decomposition are removed
	 * as well.
	 */
	public static String removeDiacritics(final String input)
	{
		if (input == null)
		{
			return null;
		}
		// NFD splits "é" into "e" plus a combining accent, which the ASCII filter then drops;
		// characters with no ASCII base, such as "ß", are removed entirely.
		return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Check if given string contains only ISO-8859-1 (latin-1) characters.
	 */
	public static boolean isLatin1(final String input)
	{
		for (final char c : input.toCharArray())
		{
			// Tests UTF-16 code units; an empty string returns true and null throws.
			if (c > 255)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Capitalize String passed in parameter. Only first character is affected, rest if left untouched.
	 * <p>
	 * If <code>input</code> is <code>null</code> or empty, it is returned unchanged
	 */
	public static String capitalize(final String input)
	{
		// The string is copied only when the first character really changes; otherwise the same
		// instance is returned.
		if (input != null && input.length() > 0)
		{
			final char[] chars = new char[input.length()];
			input.getChars(0, input.length(), chars, 0);
			if (!Character.isUpperCase(chars[0]))
			{
				chars[0] = Character.toUpperCase(chars[0]);
				return new String(chars);
			}
		}

		return input;
	}

	/**
	 * Un-Capitalize String passed in parameter. Only first character is affected, rest if left untouched.
	 * <p>
	 * If <code>input</code> is <code>null</code> or empty, it is returned unchanged
	 */
	public static String decapitalize(final String input)
	{
		if (input != null && input.length() > 0)
		{
			final char[] chars = new char[input.length()];
			input.getChars(0, input.length(), chars, 0);
			if (Character.isUpperCase(chars[0]))
			{
				chars[0] = Character.toLowerCase(chars[0]);
				return new String(chars);
			}
		}

		return input;
	}

	/**
	 * Reverses order of tokens within input separated by <code>separator</code> character.
	 */
	public static String reverseTokens(final String input, final char separator)
	{
		// Input without a separator is returned unchanged.
		if (input == null || input.indexOf(separator) == -1)
		{
			return input;
		}

		final StringBuilder result = new StringBuilder();
		// StringTokenizer skips empty tokens, so "a..b" with '.' gives "b.a", and leading or
		// trailing separators are lost.
		final StringTokenizer st = new StringTokenizer(input, new String(new char[] { separator }), false);
		while (st.hasMoreTokens())
		{
			// Inserting each token at the front reverses the order, e.g. "a.b.c" becomes "c.b.a".
			result.insert(0, st.nextToken());
			if (st.hasMoreTokens())
			{
				result.insert(0, separator);
			}
		}
		return result.toString();
	}

	/**
	 * Reverse order of characters in given String. It is a String-related version of {@link StringBuilder#reverse()} method.
	 *
	 * @param input
	 *            a string to reverse
	 * @return reversed string
	 */
	public static String reverse(final String input)
	{
		if (input == null)
		{
			return null;
		}

		// StringBuilder.reverse() keeps surrogate pairs in their order.
		return new StringBuilder(input).reverse().toString();
	}

	/**
	 * Divides input into lines of <code>wrapAt</code> that are separated by {@link CommonConst#NL}. Input can have
	 * one or more of E.O.L. characters which will interfere with wrapping algorithm.
	 */
	public static String wrap(final String input, final int wrapAt)
	{
		return wrap(input, wrapAt, CommonConst.NL);
	}

	/**
	 * As {@link #wrap(String, int)} but allows to provide separator for lines.
	 */
	public static String wrap(final String input, final int wrapAt, final String lineSeparator)
	{
		if (input != null)
		{
			final StringBuilder output = new StringBuilder(input.length());
			for (int i = 0, inputLen = input.length(); i < inputLen;)
			{
				// The last line may be shorter, e.g. 10 chars with wrapAt 4 gives 4, 4 and 2. A
				// wrapAt of zero or less never advances i.
				final int lineLen = CommonUtils.min(wrapAt, inputLen - i);
				output.append(input.substring(i, i + lineLen));
				i = i + lineLen;
				// No separator is added after the last line.
				if (i < inputLen)
				{
					output.append(lineSeparator);
				}
			}
			return output.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Pad a String on the left with the given character to make it at least length long
	 *
	 * @param input
	 *            the input String
	 * @param padChar
	 *            the padding character
	 * @param length
	 *            final desired length
	 * @return the padded input String
	 */
	public static String leftPad(final String input, final char padChar, final int length)
	{
		// Null input throws; input already at or beyond length is returned as is.
		final int n = length - input.length();
		if (n <= 0)
		{
			return input;
		}
		else
		{
			final StringBuilder sb = new StringBuilder(length);
			for (int i = 0; i < n; i++)
			{
				sb.append(padChar);
			}
			sb.append(input);
			return sb.toString();
		}
	}

	/**
	 * Returns number of non-overlapping occurrences of <code>seq</code> within <code>input</code>.
	 */
	public static int occurrences(final String input, final String seq)
	{
		if (seq == null || input == null || "".equals(seq))
		{
			return 0;
		}

		int occurrences = 0;
		int j;
		// Jumping past each match keeps counts non-overlapping, e.g. "aaa" holds "aa" once.
		for (int i = 0; i < input.length(); i = j + seq.length())
		{
			j = input.indexOf(seq, i);
			if (j > -1)
			{
				occurrences++;
			}
			else
			{
				break;
			}
		}
		return occurrences;
	}

	/**
	 * Construct a String dump of given byte array. Resulting string would contain a comma-spaced list of bytes surrounded by
	 * brackets, e.g. <code>[11, 22, 33]</code>.
	 */
	public static String dump(final byte[] bytes)
	{
		// Only an initial capacity guess; the builder grows for longer numbers.
		final StringBuilder sb = new StringBuilder(bytes.length * 3 + 2);
		sb.append('[');
		for (int i = 0; i < bytes.length; i++)
		{
			sb.append(bytes[i]);
			if (i < bytes.length - 1)
			{
				sb.append(", ");
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Construct a String dump of given int array. Resulting string would contain a comma-spaced list of ints surrounded by
	 * brackets, e.g. <code>[11, 22, 33]</code>.
	 */
	public static String dump(final int[] ints)
	{
		final StringBuilder sb = new StringBuilder(ints.length * 3 + 2);
		sb.append('[');
		for (int i = 0; i < ints.length; i++)
		{
			sb.append(ints[i]);
			if (i < ints.length - 1)
			{
				sb.append(", ");
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Construct a String dump of given long array. Resulting string would contain a comma-spaced list of longs surrounded by
	 * brackets, e.g. <code>[11, 22, 33]</code>.
	 */
	public static String dump(final long[] longs)
	{
		final StringBuilder sb = new StringBuilder(longs.length * 3 + 2);
		sb.append('[');
		for (int i = 0; i < longs.length; i++)
		{
			sb.append(longs[i]);
			if (i < longs.length - 1)
			{
				sb.append(", ");
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Construct a String dump of given object array. Resulting string would contain a comma-spaced list of objects surrounded
	 * by brackets, e.g. <code>[11, 22, 33]</code>.
	 */
	public static String dump(final Object[] objects)
	{
		// Nested arrays are printed by their contents and null elements as "null".
		return Arrays.deepToString(objects);
	}

	private static String dump(final Object obj)
	{
		return obj == null ? null : obj.toString();
	}

	/**
	 * Creates a new String from UTF-8 encoded byte array.
	 */
	public static String stringFromUtf8(final byte[] bytes)
	{
		return stringFrom(bytes, "UTF-8");
	}

	/**
	 * Creates a new String from ISO-8859-1 (latin1) encoded byte array.
	 */
	public static String stringFromLatin1(final byte[] bytes)
	{
		return stringFrom(bytes, "ISO-8859-1");
	}

	/**
	 * Creates a new String from Cp1250 encoded byte array.
	 */
	public static String stringFromCp1250(final byte[] bytes)
	{
		return stringFrom(bytes, "Cp1250");
	}

	private static String stringFrom(final byte[] bytes, final String encoding)
	{
		try
		{
			// Java must support UTF-8 and ISO-8859-1, so the catch can only be hit for Cp1250 on a
			// runtime lacking it.
			return new String(bytes, encoding);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new IllegalArgumentException("Unsupported encoding: " + encoding, e);
		}
	}
}
