/*
 * Carries a single API error under the name apiError.
 */
package com.draredor.view.api;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("apiError")
public class ErrorSet {
	/**
	 * Omitted from XStream output, so the error's content appears only in JSON.
	 */
	@JsonProperty("apiError") @XStreamOmitField
	com.draredor.view.api.model.Error error;
	
	public ErrorSet() {
		
	}

	public com.draredor.view.api.model.Error getError() {
		return error;
	}

	public void setError(com.draredor.view.api.model.Error error) {
		this.error = error;
	}
}
