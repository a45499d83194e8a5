package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TINY_STRING extends TYPE {
	private static final long serialVersionUID = 1L;

	public String value;

	public TINY_STRING() {
	}

	public TINY_STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.TINY_STRING;
	}

	void write(DataOutputStream out) throws IOException {
		writeString(out, value);
	}

	void read(DataInputStream in) throws IOException {
		value = readString(in);
	}

	public String getStringValue() {
		return value;
	}

	public Object toDataObject() {
		return value;
	}

	public boolean equals(Object o) {
		return o instanceof TINY_STRING && (value == null ? ((TINY_STRING) o).value == null : value.equals(((TINY_STRING) o).value));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
