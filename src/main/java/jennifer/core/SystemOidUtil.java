package jennifer.core;

/**
 * The parts of a system oid: host id in the high 16 bits, instance id in the low 16 bits. A host
 * agent has instance id 0; oid 0 is the whole domain.
 */
public class SystemOidUtil {
	public static short getHostId(OID oid) {
		return (short) (oid.getOid() >>> 16);
	}

	public static short getInstanceId(OID oid) {
		return (short) oid.getOid();
	}

	/** The instance id as an unsigned number. */
	public static int getInstanceIdV2(int oid) {
		return oid & 0xffff;
	}

	public static boolean isHostOid(OID oid) {
		return oid.getOid() != 0 && getInstanceId(oid) == 0;
	}

	public static boolean isInstanceOid(OID oid) {
		return getInstanceId(oid) != 0;
	}

	public static OID getHostOid(OID oid) {
		return SystemOidFactory.createHostOid(getHostId(oid));
	}
}
