package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * A priority group: the applications matching the patterns may run activeServiceNumber at once.
 */
public class PLCGroupSettingViewData implements Serializable {
	public final int activeServiceNumber;
	public final List<String> patterns;

	public PLCGroupSettingViewData(int activeServiceNumber, List<String> patterns) {
		this.activeServiceNumber = activeServiceNumber;
		this.patterns = patterns;
	}
}
