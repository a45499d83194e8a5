/*
 * A map keyed by arbitrary values, in insertion order. Both key and value are written with their
 * tags, so any value type can serve as a key in the byte form.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values keyed by values; scalar keys match by value (new INT(5) finds the entry put under new INT(5)). */
public class TYPE_MAP extends TYPE {
	private static final long serialVersionUID = 1L;

	private final LinkedHashMap<TYPE, TYPE> map = new LinkedHashMap<TYPE, TYPE>();

	public TYPE put(TYPE key, TYPE value) {
		return map.put(key, value);
	}

	public TYPE get(TYPE key) {
		return map.get(key);
	}

	public boolean containsKey(TYPE key) {
		return map.containsKey(key);
	}

	public String stringValue(TYPE key) {
		return TypeUtil.cstring(get(key));
	}

	byte tag() {
		return TypeUtil.TYPE_MAP;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(map.size());
		for (Map.Entry<TYPE, TYPE> e : map.entrySet()) {
			TypeUtil.write(out, e.getKey());
			TypeUtil.write(out, e.getValue());
		}
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			// The key is read first, then the value, matching write's order.
			TYPE key = TypeUtil.read(in);
			map.put(key, TypeUtil.read(in));
		}
	}

	/**
	 * Unlike TMAP.toMap, numbers and booleans stay as their Java objects here instead of becoming
	 * text, and keys become their plain Java values too.
	 */
	public Object toDataObject() {
		Map<Object, Object> out = new LinkedHashMap<Object, Object>();
		for (Map.Entry<TYPE, TYPE> e : map.entrySet())
			out.put(e.getKey().toDataObject(), e.getValue() == null ? null : e.getValue().toDataObject());
		return out;
	}
}
