/*
 * Holds an immutable request that names one agent by oid and the option keys to apply to it.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ApplyPendingAdvancedAgentOptionsRequest implements Serializable {
	/**
	 * A boxed Integer, so unlike an int it can hold null.
	 */
	public final Integer agentOid;
	public final List<String> optionKeys;

	public ApplyPendingAdvancedAgentOptionsRequest(Integer agentOid, List<String> optionKeys) {
		this.agentOid = agentOid;
		this.optionKeys = optionKeys;
	}
}
