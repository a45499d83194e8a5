/*
 * Immutable, serializable setting with a byte rule code for instance initial names and a flag
 * telling whether a configured name may be overwritten.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class SetInstanceInitialNameByRuleSettingViewData implements Serializable {
	public final byte instanceInitialNameRule;
	public final boolean overwriteConfiguredName;

	public SetInstanceInitialNameByRuleSettingViewData(byte instanceInitialNameRule, boolean overwriteConfiguredName) {
		this.instanceInitialNameRule = instanceInitialNameRule;
		this.overwriteConfiguredName = overwriteConfiguredName;
	}
}
