/*
 * A string-keyed map of values that is itself a value: it keeps entries in insertion order, reads
 * them back through TypeUtil's converters, and turns into plain Java maps or JSON text. write and
 * read are the two halves of its byte form: a count, then each key as length-prefixed UTF-8
 * followed by the tagged value. The two loops must stay in step.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Named values, kept in the order they were put. The typed getters give 0 (false, null for text)
 * for a missing key; numbers convert between widths, and a value of another type reads as 0.
 */
public class TMAP extends TYPE {
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is kept. Putting an existing key again replaces the value but keeps the
	 * key's first position, and a null key is allowed.
	 */
	private final LinkedHashMap<String, TYPE> map = new LinkedHashMap<String, TYPE>();

	public TYPE put(String key, TYPE value) {
		return map.put(key, value);
	}

	public TYPE get(String key) {
		return map.get(key);
	}

	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	public TYPE remove(String key) {
		return map.remove(key);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public int size() {
		return map.size();
	}

	public Enumeration<String> keys() {
		return Collections.enumeration(map.keySet());
	}

	@SuppressWarnings("rawtypes")
	public Enumeration elements() {
		return Collections.enumeration(map.values());
	}

	public String stringValue(String key) {
		return TypeUtil.cstring(get(key));
	}

	/**
	 * Narrows through clong, so a number whose long value is 4294967297 reads as 1 here.
	 */
	public int intValue(String key) {
		return TypeUtil.cint(get(key));
	}

	public long longValue(String key) {
		return TypeUtil.clong(get(key));
	}

	public short shortValue(String key) {
		return TypeUtil.cshort(get(key));
	}

	public byte byteValue(String key) {
		return TypeUtil.cbyte(get(key));
	}

	public float floatValue(String key) {
		// Read as a double and then narrowed, so precision beyond float is lost.
		return (float) TypeUtil.cdouble(get(key));
	}

	public double doubleValue(String key) {
		return TypeUtil.cdouble(get(key));
	}

	public boolean boolValue(String key) {
		return TypeUtil.cbool(get(key));
	}

	public Map<String, Object> toMap() {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		// numbers and flags come out as text ("1"/"0" for a BOOL), as the stores' readers parse them
		for (Map.Entry<String, TYPE> e : map.entrySet()) {
			Object o = e.getValue() == null ? null : e.getValue().toDataObject();
			out.put(e.getKey(), o instanceof Boolean ? ((Boolean) o ? "1" : "0") : o instanceof Number ? o.toString() : o);
		}
		return out;
	}

	public String toJSONString() {
		try {
			return new ObjectMapper().writeValueAsString(toMap());
		} catch (IOException e) {
			// Jackson's IOException from writing a map into a string is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	byte tag() {
		return TypeUtil.TMAP;
	}

	void write(DataOutputStream out) throws IOException {
		// Example: {"a": v} writes 00 00 00 01 for the count, then 00 00 00 01 and 61 for the key,
		// then v's tag and payload. A null value goes out as a NULL tag.
		out.writeInt(map.size());
		for (Map.Entry<String, TYPE> e : map.entrySet()) {
			writeString(out, e.getKey());
			TypeUtil.write(out, e.getValue());
		}
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			String key = readString(in);
			// Entries are added to whatever the map already holds. A value written as null comes
			// back as a NULL object, not as null.
			map.put(key, TypeUtil.read(in));
		}
	}

	public Object toDataObject() {
		return toMap();
	}
}
