package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

/**
 * Active transactions counted by elapsed (or running) seconds: entry i counts those at second i,
 * entry 30 those at 30 seconds and more.
 */
public class CountAsElapsedTimeOrRunningTimeSecondSectionViewData implements Serializable {
	public List<Integer> countPerSecondSectionFrom0To30;
}
