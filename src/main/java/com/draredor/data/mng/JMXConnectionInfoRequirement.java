package com.draredor.data.mng;

import com.draredor.data.def.JMXTypeDef;

/**
 * What the JMX connection of each JMXTypeDef type needs to be configured: the platform server of
 * the agent's own JVM needs nothing, the others are reached over the network.
 */
public class JMXConnectionInfoRequirement {

	public static boolean isRequireHost(byte jmxType) {
		return jmxType != JMXTypeDef.PLATFORM;
	}

	public static boolean isRequirePort(byte jmxType) {
		return jmxType != JMXTypeDef.PLATFORM;
	}

	public static boolean isRequireIdPassword(byte jmxType) {
		return jmxType != JMXTypeDef.PLATFORM;
	}

	public static boolean isSupportJmxServerName(byte jmxType) {
		return jmxType == JMXTypeDef.WEBLOGIC;
	}
}
