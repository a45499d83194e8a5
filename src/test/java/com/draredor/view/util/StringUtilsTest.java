package com.draredor.view.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Several values are empty only when all are, and not empty only when none is.
 */
public class StringUtilsTest {

	@Test
	public void severalValuesAreNotEmptyOnlyWhenNoneIs() {
		assertTrue(StringUtils.isNotEmpty("a", "b"));
		assertFalse(StringUtils.isNotEmpty("a", ""));
		assertFalse(StringUtils.isEmpty("a", ""));
	}
}
