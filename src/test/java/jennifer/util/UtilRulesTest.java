/*
 * Pins the behaviour of small utilities at their edges: wildcard matching, a SEED round trip for
 * bytes and text, day keys and timestamps in local time, and the exceptions StrictMap throws for
 * missing keys or wrong types.
 */
package jennifer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import jennifer.exception.JenniferRuntimeException;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;

import org.junit.Test;

public class UtilRulesTest {

	/** API names and the socket filter match with '*' wildcards. */
	@Test
	public void starPatternMatch() {
		// A star matches any run of characters, dots included, and may appear more than once in a
		// pattern.
		assertTrue(new StarPatternMatch("com.x.*Dao.find*").match("com.x.UserDao.findAll"));
		assertTrue(new StarPatternMatch("10.0.*").match("10.0.1.2"));
		// Matching is anchored at the start, so a text with an extra leading digit fails.
		assertFalse(new StarPatternMatch("10.0.*").match("110.0.1.2"));
		assertTrue(new StarPatternMatch("*.1").match("10.0.0.1"));
		assertFalse(new StarPatternMatch("*.1").match("10.0.0.12"));
		// A star may match nothing. Against abc, however, ab*bc fails because its two literal
		// parts cannot share the middle b.
		assertTrue(new StarPatternMatch("a*c").match("ac"));
		assertFalse(new StarPatternMatch("ab*bc").match("abc"));
		assertFalse(new StarPatternMatch("abc").match("abcd"));
		// A null pattern matches any text.
		assertTrue(new StarPatternMatch(null).match("anything"));
	}

	/** Stored short-URL data and whois parameters go through SEED and must come back. */
	@Test
	public void seedRoundTrip() throws Exception {
		byte[] data = "0123456789abcdef0123".getBytes("UTF-8");
		byte[] encrypted = new SEED().encryptBytes(data);
		// 20 bytes encrypt to 32, a whole number of 16-byte SEED blocks, and decrypting must strip
		// the padding back to the original 20.
		assertEquals(32, encrypted.length);
		assertArrayEquals(data, new SEED().decryptBytes(encrypted));

		String text = "{\"url\":\"/dashboard?sid=1\",\"이름\":1}";
		String encryptedText = new SEED().encryptString(text);
		assertNotEquals(text, encryptedText);
		// The text holds quotes, a slash and non-ASCII characters, which must all come back
		// unchanged.
		assertEquals(text, new SEED().decryptString(encryptedText));
	}

	/** The standard-data and statistic services key days as yyyyMMdd in local time. */
	@Test
	public void dayConversions() {
		long start = DateUtils.compactDate(2024, 2, 29).getTime();
		assertEquals("20240229", DateConvertor.getDateFormat(start));
		// 86399999 ms after the start is the last millisecond of the same day, so it still gives
		// the same day key.
		assertEquals("20240229", DateUtil.getYYYYMMDD(start + 86399999L));
		assertEquals(start, DateUtil.getDayStart("20240229"));
		assertEquals(start, DateConvertor.getDateFormat("20240229").getTime());
		assertEquals(start, DateConvertor.convertToDate("20240229").getTime());
		// Hour 24 rolls over to the start of the next day, here across the end of a leap-year
		// February.
		assertEquals(DateUtils.compactDate(2024, 3, 1).getTime(), DateUtils.compactDate(2024, 2, 29, 24).getTime());
		// With true, the result is the day's last millisecond instead of its start.
		assertEquals(start + 86399999L, DateUtils.compactDate(2024, 2, 29, true).getTime());
		assertEquals(29, DateUtils.getMaximum(2024, 2));
		assertEquals(28, DateUtils.getMaximum(2023, 2));

		Calendar c = Calendar.getInstance();
		// This is 13 h, 5 min and 9.042 s after the day's start, formatted below with and without
		// milliseconds.
		c.setTimeInMillis(start + 13 * 3600000L + 5 * 60000L + 9042L);
		assertEquals("2024-02-29 13:05:09.042", DateUtil.getTimestampString(c.getTimeInMillis(), true));
		assertEquals("2024-02-29 13:05:09", DateUtil.getTimestampString(c.getTimeInMillis()));
	}

	/** The session reply and search replies are read strictly: a missing key or another type throws. */
	@Test
	public void strictMapErrors() {
		TMAP map = new TMAP();
		map.put("result", new STRING("SUCCESS"));
		map.put("keepAliveTimeout", new LONG(30000L));
		map.put("sessionKey", new INT(7));
		assertEquals("SUCCESS", StrictMap.getString(map, "result"));
		assertEquals(30000L, StrictMap.getLong(map, "keepAliveTimeout"));
		try {
			// Each failure must throw and name the offending key in the message. fail() catches a
			// call that returns instead.
			StrictMap.getString(map, "reason");
			fail();
		} catch (JenniferRuntimeException e) {
			assertTrue(e.getMessage().contains("reason"));
		}
		try {
			// sessionKey holds an INT, and getLong refuses it rather than widening it to long.
			StrictMap.getLong(map, "sessionKey");
			fail();
		} catch (JenniferRuntimeException e) {
			assertTrue(e.getMessage().contains("sessionKey"));
		}
		try {
			// A STRING requested as a map throws as well.
			StrictMap.getMAP(map, "result");
			fail();
		} catch (JenniferRuntimeException e) {
			assertTrue(e.getMessage().contains("result"));
		}
	}
}
