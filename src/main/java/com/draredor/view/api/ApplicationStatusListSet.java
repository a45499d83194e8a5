/*
 * Wraps ApplicationStatus entries, written by XStream and Jackson under the name status, the same
 * name SqlAndExternalCallStatusListSet uses.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.ApplicationStatus;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("status")
public class ApplicationStatusListSet {
	
	/**
	 * In XML the entries appear as item elements with no enclosing list element.
	 */
	@JsonProperty("status")
	@XStreamImplicit(itemFieldName = "item")
	List<ApplicationStatus> list;

	public List<ApplicationStatus> getList() {
		return list;
	}

	public void setList(List<ApplicationStatus> list) {
		this.list = list;
	}

}
