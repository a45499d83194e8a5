package com.draredor.view.util;

public class VersionCompare {

	/**
	 * compare two version strings
	 * 
	 * @return same as String.compareToIgnoreCase(x)
	 */
	public static int compare(String versionOrNull1, String versionOrNull2) {
		// Numeric comparison applies only when both strings contain nothing but digits and dots.
		if (isSatisfyJenniferVersionRule(versionOrNull1) && isSatisfyJenniferVersionRule(versionOrNull2)) {
			// normal mode
			return compareJenniferRuleVersions(versionOrNull1, versionOrNull2);
		}
		// error mode
		System.out.println("ERROR: Some jar file versions are unknown, Loading can be failed. Contact Example Corp. v1=" + versionOrNull1 + ", v2="
				+ versionOrNull2);
		if (versionOrNull1 == null || versionOrNull2 == null)
			return versionOrNull1 == versionOrNull2 ? 0 : (versionOrNull1 == null ? -1 : 1);
		return versionOrNull1.compareToIgnoreCase(versionOrNull2);
	}

	/**
	 * In order to be judged legal, versionOrNull must be non-null and contain only '.' and digits [0-9].
	 */
	private static boolean isSatisfyJenniferVersionRule(String versionOrNull) {
		if (versionOrNull == null)
			return false;
		if (versionOrNull.isEmpty() || versionOrNull.startsWith(".") || versionOrNull.contains(".."))
			return false;

		for (int i = 0; i < versionOrNull.length(); i++) {
			char c = versionOrNull.charAt(i);
			if (Character.isDigit(c) == false && c != '.') {
				return false;
			}
		}

		return true;
	}

	/**
	 * Don't call if version string doesn't follow the version rule
	 * 
	 * @return same as String.compareToIgnoreCase(x)
	 */
	private static int compareJenniferRuleVersions(String v1, String v2) {
		String[] tokens1 = toTokens(v1);
		String[] tokens2 = toTokens(v2);
		int commonCount = Math.min(tokens1.length, tokens2.length);
		for (int i = 0; i < commonCount; i++) {
			// Parts compare as numbers, so "5.0.10" beats "5.0.9" (10 - 9 = 1), unlike a string
			// comparison.
			int partCompare = Integer.parseInt(tokens1[i]) - Integer.parseInt(tokens2[i]);
			if (partCompare != 0) {
				return partCompare;
			}
		}
		// With equal common parts, more parts ranks higher: "5.0" vs "5.0.0" gives -1.
		return tokens1.length - tokens2.length;
	}

	/**
	 * split drops trailing empty strings, so "5.0." yields two tokens.
	 */
	private static String[] toTokens(String v) {
		return v.split("\\.");
	}

	public static void main(String[] args) {
		System.out.println(compareJenniferRuleVersions("5.0.10", "5.0.9"));
	}
}
