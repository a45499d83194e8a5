/*
 * Wraps RealtimeBusinessData entries, written as RealtimeBusinessData by both XStream and Jackson.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.RealtimeBusinessData;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("RealtimeBusinessData")
public class RealtimeBusinessDataSet {
	
	public RealtimeBusinessDataSet() {
		
	}
	
	/**
	 * Implicit collection: XML lists each entry as an item element with no wrapper between it and
	 * the root.
	 */
	@JsonProperty("RealtimeBusinessData")
	@XStreamImplicit(itemFieldName = "item")
	List<RealtimeBusinessData> list;

	public List<RealtimeBusinessData> getList() {
		return list;
	}

	public void setList(List<RealtimeBusinessData> list) {
		this.list = list;
	}

}
