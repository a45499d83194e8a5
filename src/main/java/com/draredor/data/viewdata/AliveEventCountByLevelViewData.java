package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * The alive events of one object, counted by event level.
 */
public class AliveEventCountByLevelViewData implements Serializable {
	public int normalCount;
	public int warningCount;
	public int fatalCount;
}
