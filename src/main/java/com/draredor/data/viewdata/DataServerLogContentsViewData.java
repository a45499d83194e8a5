/*
 * Holds one data server log file by name, together with its full text contents.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class DataServerLogContentsViewData implements Serializable {
	public String name;
	public String contents;
}
