package com.draredor.data.viewdata;

import java.io.Serializable;

/**
 * Used as a map key, so two pairs with the same otype and oid are equal.
 */
public class OTypeOidPairViewData implements Serializable {
	public final byte otype;
	public final int oid;

	public OTypeOidPairViewData(byte otype, int oid) {
		this.otype = otype;
		this.oid = oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OTypeOidPairViewData && ((OTypeOidPairViewData) o).otype == otype && ((OTypeOidPairViewData) o).oid == oid;
	}

	@Override
	public int hashCode() {
		return otype * 31 + oid;
	}
}
