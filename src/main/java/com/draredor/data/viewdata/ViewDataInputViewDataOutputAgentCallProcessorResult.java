package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The answer of one agent to a call the data server passed on.
 */
public class ViewDataInputViewDataOutputAgentCallProcessorResult<T> implements Serializable {
	public int agentOid;
	public T serializableViewData;
}
