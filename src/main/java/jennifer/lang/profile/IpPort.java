package jennifer.lang.profile;

import java.io.Serializable;

/**
 * The address a call went to, in text form.
 */
public class IpPort implements Serializable {
	public String ipAddress;
	public int port;
}
