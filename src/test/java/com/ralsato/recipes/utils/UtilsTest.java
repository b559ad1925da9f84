/*
 * Unit checks for three helpers in utils: parsing the service's date strings, BaseDiskCache
 * storing, reading and invalidating an entry, and UrlEncoder escaping a keyword.
 */
package com.ralsato.recipes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void readsTheServicesJsonDates() throws Exception {
		// The milliseconds inside "/Date(...+0000)/" come back unchanged from getTime. A plain
		// date string without that form must throw ParseException.
		assertEquals(1388534400000L, Extensions.ConvertJSONStringToDate("/Date(1388534400000+0000)/").getTime());
		try {
			Extensions.ConvertJSONStringToDate("2014-01-01");
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void diskCacheStoresReadsAndInvalidates() throws Exception {
		BaseDiskCache cache = new BaseDiskCache(RuntimeEnvironment.getApplication());
		// Stores key "42" from a stream and reads it back byte for byte. invalidate then removes
		// it, so exists reports false.
		cache.store("42", new ByteArrayInputStream("{\"Value\":[]}".getBytes("UTF-8")));
		assertTrue(cache.exists("42"));
		InputStream in = cache.getInputStream("42");
		assertEquals("{\"Value\":[]}", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		cache.invalidate("42");
		assertFalse(cache.exists("42"));
	}

	@Test
	public void encodesAKeywordAsOnePathSegment() {
		// The space, ampersand and slash are all percent-encoded, so the keyword stays one path
		// segment instead of splitting at the slash.
		assertEquals("fish%20%26%20chips%2Fpie", UrlEncoder.encodeURI("fish & chips/pie"));
	}
}
