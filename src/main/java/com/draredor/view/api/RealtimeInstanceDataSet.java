/*
 * Wraps RealtimeInstanceData entries, written as RealtimeInstanceData by both XStream and Jackson.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.RealtimeInstanceData;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("RealtimeInstanceData")
public class RealtimeInstanceDataSet {
	
	public RealtimeInstanceDataSet() {
		
	}

	/**
	 * Implicit collection: XML lists each entry as an item element with no wrapper between it and
	 * the root.
	 */
	@JsonProperty("RealtimeInstanceData")
	@XStreamImplicit(itemFieldName = "item")
	List<RealtimeInstanceData> list;

	public List<RealtimeInstanceData> getList() {
		return list;
	}

	public void setList(List<RealtimeInstanceData> list) {
		this.list = list;
	}
}
