package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class STRING extends TYPE {
	private static final long serialVersionUID = 1L;

	public String value;

	public STRING() {
	}

	public STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.STRING;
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
		return o instanceof STRING && (value == null ? ((STRING) o).value == null : value.equals(((STRING) o).value));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}
}
