/*
 * Wraps SqlAndExternalCallStatus entries under the name status, shared with
 * ApplicationStatusListSet.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.SqlAndExternalCallStatus;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("status")
public class SqlAndExternalCallStatusListSet {
		
		/**
		 * In XML the entries appear as item elements directly under status, with no enclosing list
		 * element.
		 */
		@JsonProperty("status")
		@XStreamImplicit(itemFieldName = "item")
		List<SqlAndExternalCallStatus> list;

		public List<SqlAndExternalCallStatus> getList() {
			return list;
		}

		public void setList(List<SqlAndExternalCallStatus> list) {
			this.list = list;
		}

	}
