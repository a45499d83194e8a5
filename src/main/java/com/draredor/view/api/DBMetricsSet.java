/*
 * Wraps DBMetrics entries, written as dbmetric by both XStream and Jackson.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.DBMetrics;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("dbmetric")
public class DBMetricsSet {

	/**
	 * Implicit collection, so XML shows one item element per entry directly under dbmetric.
	 */
	@JsonProperty("dbmetric")
	@XStreamImplicit(itemFieldName = "item")	
	List<DBMetrics> list;

	public List<DBMetrics> getList() {
		return list;
	}

	public void setList(List<DBMetrics> list) {
		this.list = list;
	}

}
