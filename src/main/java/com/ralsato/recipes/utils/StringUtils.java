package com.ralsato.recipes.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static string helpers.
 */
public class StringUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Only decimal numeric entities match; hex forms such as &#x27; are left as they are.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|#\\d{1,6});");

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean IsNullOrBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean IsNotNullOrBlank(String value) {
		return !IsNullOrBlank(value);
	}

	/**
	 * Turns HTML entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;#39; and &amp;#NNN;) back
	 * into the characters they stand for.
	 */
	public static String unEscape(String value) {
		if (value == null) {
			return null;
		}
		// One pass, so an escaped entity such as "&amp;lt;" becomes "&lt;" and not "<".
		StringBuffer result = new StringBuffer();
		Matcher matcher = ENTITY.matcher(value);
		while (matcher.find()) {
			String entity = matcher.group(1);
			String character;
			if (entity.equals("amp")) {
				character = "&";
			} else if (entity.equals("lt")) {
				character = "<";
			} else if (entity.equals("gt")) {
				character = ">";
			} else if (entity.equals("quot")) {
				character = "\"";
			} else {
				// Six digits stay below 999999, which is under the highest code point, so toChars
				// does not throw here.
				character = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			}
			// quoteReplacement is needed because a decoded "$" or "\" would otherwise be read as a
			// group reference or an escape.
			matcher.appendReplacement(result, Matcher.quoteReplacement(character));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * n random lowercase letters and digits.
	 */
	public static String Random(int n) {
		// A new java.util.Random is made on each call; an n of 0 or less gives an empty string.
		java.util.Random random = new java.util.Random();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < n; i++) {
			builder.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return builder.toString();
	}
}
