package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * Service rate of each of the recent seconds.
 */
public class ServiceRateBySeconds implements Serializable {
	public float[] rates;
}
