package com.draredor.data.db;

/**
 * The key of one metric of one object, packed into a long: otype in bits 48-55, the metric id in
 * bits 32-47 and the oid in the low 32 bits.
 */
public class StoreKey {
	public byte otype;
	public short mxid;
	public int oid;

	public StoreKey(byte otype) {
		this.otype = otype;
	}

	public StoreKey(byte otype, short mxid, int oid) {
		this.otype = otype;
		this.mxid = mxid;
		this.oid = oid;
	}

	public StoreKey(long key) {
		this((byte) (key >>> 48), (short) (key >>> 32), (int) key);
	}

	public long getKey() {
		return ((long) (otype & 0xff) << 48) | ((long) (mxid & 0xffff) << 32) | (oid & 0xffffffffL);
	}

	public int getOID() {
		return oid;
	}
}
