package com.ralsato.recipes.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes text for use as one segment of a URL path.
 */
public class UrlEncoder {

	/**
	 * UTF-8 percent-encoding, with spaces as %20 rather than the form encoding's "+".
	 */
	public static String encodeURI(String value) {
		try {
			// URLEncoder does form encoding, so spaces become "+". A literal plus is already
			// encoded as %2B, so every "+" left here came from a space.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8.
			return value;
		}
	}
}
