/*
 * The absent value: it is tagged NULL, writes and reads no payload bytes, and gives Java null as
 * data.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class NULL extends TYPE {
	private static final long serialVersionUID = 1L;

	byte tag() {
		return TypeUtil.NULL;
	}

	void write(DataOutputStream out) {
	}

	void read(DataInputStream in) {
	}

	public Object toDataObject() {
		return null;
	}

	/**
	 * All NULL instances are equal to each other and hash to 0.
	 */
	public boolean equals(Object o) {
		return o instanceof NULL;
	}

	public int hashCode() {
		return 0;
	}
}
