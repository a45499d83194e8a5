package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * A log file of the data server, listed without its contents.
 */
public class DataServerLogExcludeContentsViewData implements Serializable {
	public String name;
}
