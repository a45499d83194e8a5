package com.draredor.view.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menus open by comparing their register version with the running version.
 */
public class VersionCompareTest {

	@Test
	public void comparesPartsAsNumbers() {
		assertTrue(VersionCompare.compare("5.0.10", "5.0.9") > 0);
		assertTrue(VersionCompare.compare("5.2.3", "5.2.3") == 0);
		assertTrue(VersionCompare.compare("5.0", "5.0.0") < 0);
	}
}
