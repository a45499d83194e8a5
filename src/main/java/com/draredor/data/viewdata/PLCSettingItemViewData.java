/*
 * Immutable, serializable setting that joins a list of instance oids, a base active-service
 * number, a reject action given as a type byte with a text message and a redirection URL, and
 * separate high- and low-priority lists of PLCGroupSettingViewData groups. The constructor keeps
 * every argument as passed, so the lists stay shared with the caller.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class PLCSettingItemViewData implements Serializable {
	public final List<Integer> instanceOids;
	public final int baseActiveServiceNumber;
	public final byte rejectActionType;
	public final String rejectTextMessage;
	public final String rejectRedirectionUrl;
	public final List<PLCGroupSettingViewData> highPriorityGroups;
	public final List<PLCGroupSettingViewData> lowPriorityGroups;

	public PLCSettingItemViewData(List<Integer> instanceOids, int baseActiveServiceNumber, byte rejectActionType, String rejectTextMessage,
			String rejectRedirectionUrl, List<PLCGroupSettingViewData> highPriorityGroups, List<PLCGroupSettingViewData> lowPriorityGroups) {
		this.instanceOids = instanceOids;
		this.baseActiveServiceNumber = baseActiveServiceNumber;
		this.rejectActionType = rejectActionType;
		this.rejectTextMessage = rejectTextMessage;
		this.rejectRedirectionUrl = rejectRedirectionUrl;
		this.highPriorityGroups = highPriorityGroups;
		this.lowPriorityGroups = lowPriorityGroups;
	}
}
