package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LONG_STRING extends TYPE {
	private static final long serialVersionUID = 1L;

	public String value;

	public LONG_STRING() {
	}

	public LONG_STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.LONG_STRING;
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
		return o instanceof LONG_STRING && (value == null ? ((LONG_STRING) o).value == null : value.equals(((LONG_STRING) o).value));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
