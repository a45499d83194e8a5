/*
 * Wraps ErrorData entries, written as ErrorList by both XStream and Jackson.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.ErrorData;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("ErrorList")
public class ErrorListSet {

	/**
	 * In XML each entry becomes an item element directly under the root.
	 */
	@JsonProperty("ErrorList")
	@XStreamImplicit(itemFieldName = "item")
	List<ErrorData> list;

	public List<ErrorData> getList() {
		return list;
	}

	public void setList(List<ErrorData> list) {
		this.list = list;
	}
}
