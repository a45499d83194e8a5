/*
 * Holds an immutable import request that pairs target instance oids with exported setting bytes,
 * one entry per setting type.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.CopySupportingAgentSettingType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Applies the exported setting data to every target instance.
 */
public class ImportCopySupportingAgentSettingRequest implements Serializable {
	public final List<Integer> targetInstanceOids;
	/**
	 * The map and its byte arrays are kept as given, so changes the caller makes later show here.
	 */
	public final Map<CopySupportingAgentSettingType, byte[]> settingData;

	public ImportCopySupportingAgentSettingRequest(List<Integer> targetInstanceOids, Map<CopySupportingAgentSettingType, byte[]> settingData) {
		this.targetInstanceOids = targetInstanceOids;
		this.settingData = settingData;
	}
}
