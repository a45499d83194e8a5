/*
 * Wraps a list of ActiveServiceData so XStream and Jackson both write it under the name
 * ActiveServiceList.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.ActiveServiceData;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("ActiveServiceList")
public class ActiveServiceListSet {
	
	public ActiveServiceListSet() {
		
	}
	
	/**
	 * Implicit collection: in XML each entry is an item element directly under the root.
	 */
	@JsonProperty("ActiveServiceList")
	@XStreamImplicit(itemFieldName = "item")
	List<ActiveServiceData> list;

	public List<ActiveServiceData> getList() {
		return list;
	}

	public void setList(List<ActiveServiceData> list) {
		this.list = list;
	}
}
