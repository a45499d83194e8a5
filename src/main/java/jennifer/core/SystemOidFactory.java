package jennifer.core;

/**
 * System (agent) oids from their text, the number OID.toString writes. "" and "*" (all agents)
 * give oid 0, the whole domain.
 */
public class SystemOidFactory {
	public static OID create(String agent) {
		String s = agent == null ? "" : agent.trim();
		if (s.length() == 0 || s.equals("*")) {
			return new OID(0);
		}
		return new OID(Integer.parseInt(s));
	}

	public static OID createHostOid(short hostId) {
		return new OID((hostId & 0xffff) << 16);
	}
}
