package com.draredor.data;

import com.draredor.view.util.VersionCompare;

/**
 * The agent version from which each feature the view server asks agents for is supported, by
 * language type (1 Java, 2 .NET, 3 PHP): Java agents support every feature from 5.0.0, the others
 * only the agent list (feature 1). An unsupported feature has no minimum version.
 */
public class SupportedAgentFeatureChecker {
	private static final String MINIMUM_VERSION = "5.0.0";

	public static String getMinimumSupportedVersionOrNull(byte languageType, short code) {
		return languageType == 1 || (code == 1 && (languageType == 2 || languageType == 3)) ? MINIMUM_VERSION : null;
	}

	public static boolean isSupporting(byte languageType, String version, short code) {
		String minimum = getMinimumSupportedVersionOrNull(languageType, code);
		return minimum != null && version != null && VersionCompare.compare(version, minimum) >= 0;
	}
}
