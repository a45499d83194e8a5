/*
 * Holds one data server environment variable as a key, a value and a type code.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * type 1: system, 2: Java, 3: other.
 */
public class DataServerEnvironmentVariableViewData implements Serializable {
	public byte type;
	public String key;
	public String value;
}
