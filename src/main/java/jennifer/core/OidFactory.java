package jennifer.core;

/**
 * Oids of any object type (OTypeDef) from their text: every type writes its oids as numbers, read
 * as in SystemOidFactory.
 */
public class OidFactory {
	public static OID create(byte otype, String oid) {
		return SystemOidFactory.create(oid);
	}
}
