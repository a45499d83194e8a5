/*
 * Holds one agent option as a string key and its applied string value.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class AppliedAgentOptionViewData implements Serializable {
	public String key;
	public String value;
}
