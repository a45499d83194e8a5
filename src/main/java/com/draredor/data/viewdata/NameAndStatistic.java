package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * One row of a statistic search: the group name (null when the name is unknown) and its statistic.
 */
public class NameAndStatistic<S> implements Serializable {
	public String nameOrNull;
	public S statistic;
}
