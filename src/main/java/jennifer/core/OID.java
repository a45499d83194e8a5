package jennifer.core;

/**
 * An object id. For agents (system oids) the high 16 bits are the host id and the low 16 bits
 * the instance id (SystemOidUtil); businesses use the plain number.
 */
public class OID {
	private final int oid;

	public OID(int oid) {
		this.oid = oid;
	}

	public int getOid() {
		return oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OID && ((OID) o).oid == oid;
	}

	@Override
	public int hashCode() {
		return oid;
	}

	/** The number, e.g. "65537"; SystemOidFactory.create reads it back. */
	@Override
	public String toString() {
		return Integer.toString(oid);
	}
}
