/*
 * Mutable, serializable sample that pairs a long time with a float value.
 */
package com.draredor.data.vo;

import java.io.Serializable;

public class TimeAndValue implements Serializable {
	public long time;
	public float value;
}
