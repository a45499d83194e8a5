/*
 * Forwards both check overloads unchanged to jennifer.util.Assertion.
 */
package com.draredor.data.util;

/**
 * The data package's name for jennifer.util.Assertion.
 */
public class Assertion {
	public static void check(boolean condition) {
		jennifer.util.Assertion.check(condition);
	}

	public static void check(boolean condition, String message) {
		jennifer.util.Assertion.check(condition, message);
	}
}
