/*
 * Carries one TransactionData, written as transactionData by both XStream and Jackson.
 */
package com.draredor.view.api;

import com.draredor.view.api.model.TransactionData;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("transactionData")
public class TransactionSet {

	/**
	 * The field is named item, so XStream writes it as an item element, while JSON uses
	 * transactionData.
	 */
	@JsonProperty("transactionData")
	TransactionData item;
	
	public TransactionSet() {
		
	}
	
	public TransactionData getTransactionData() {
		return item;
	}

	public void setTransactionData(TransactionData transactionData) {
		this.item = transactionData;
	}

}
