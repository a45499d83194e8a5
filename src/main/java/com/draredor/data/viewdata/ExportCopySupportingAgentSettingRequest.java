/*
 * Holds an immutable request to export settings of the given types from one source instance.
 */
package com.draredor.data.viewdata;

import com.draredor.data.def.CopySupportingAgentSettingType;

import java.io.Serializable;
import java.util.List;

public class ExportCopySupportingAgentSettingRequest implements Serializable {
	/**
	 * A boxed Integer, so it may be null.
	 */
	public final Integer sourceInstanceOid;
	public final List<CopySupportingAgentSettingType> types;

	public ExportCopySupportingAgentSettingRequest(Integer sourceInstanceOid, List<CopySupportingAgentSettingType> types) {
		this.sourceInstanceOid = sourceInstanceOid;
		this.types = types;
	}
}
