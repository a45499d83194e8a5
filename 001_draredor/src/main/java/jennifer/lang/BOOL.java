package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BOOL extends TYPE {
	private static final long serialVersionUID = 1L;

	public boolean value;

	public BOOL() {
	}

	public BOOL(boolean value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.BOOL;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeBoolean(value);
	}

	void read(DataInputStream in) throws IOException {
		value = in.readBoolean();
	}

	public Object toDataObject() {
		return Boolean.valueOf(value);
	}

	public boolean equals(Object o) {
		return o instanceof BOOL && ((BOOL) o).value == value;
	}

	public int hashCode() {
		return value ? 1 : 0;
	}
}
