/*
 * Immutable pairing of an int sequence number with one PLCSettingItemViewData, both kept exactly
 * as passed.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class PLCSettingUpdateViewData implements Serializable {
	public final int seq;
	public final PLCSettingItemViewData setting;

	public PLCSettingUpdateViewData(int seq, PLCSettingItemViewData setting) {
		this.seq = seq;
		this.setting = setting;
	}
}
