/*
 * Wraps an int array of business oids with index access and a conversion to OID objects.
 */
package com.draredor.data.record;

import java.io.Serializable;

import jennifer.core.OID;

/**
 * The oids of the businesses a transaction belongs to.
 */
public class BizOidSet implements Serializable {
	/**
	 * A shared instance with a zero-length array: isEmpty is true and getAllOids returns an empty
	 * array.
	 */
	public static final BizOidSet EMPTY_SET = new BizOidSet(new int[0]);

	private final int[] oids;

	public BizOidSet(int[] oids) {
		// The array is kept as given, not copied.
		this.oids = oids;
	}

	public int getCount() {
		return oids.length;
	}

	public int get(int i) {
		return oids[i];
	}

	public boolean isEmpty() {
		return oids.length == 0;
	}

	public OID[] getAllOids() {
		OID[] r = new OID[oids.length];
		for (int i = 0; i < oids.length; i++) {
			r[i] = new OID(oids[i]);
		}
		return r;
	}
}
