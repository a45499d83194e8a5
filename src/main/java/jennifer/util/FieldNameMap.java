package jennifer.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Code and name of each public static final numeric constant of a class (the *Def classes):
 * the field name is the name, its value the code. Codes keep the declaration order.
 */
public class FieldNameMap {
	private final Map<Integer, String> nameByKey = new LinkedHashMap<Integer, String>();
	private final Map<String, Integer> keyByName = new LinkedHashMap<String, Integer>();

	public static FieldNameMap toMap(Class<?> clazz) {
		FieldNameMap map = new FieldNameMap();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && Modifier.isStatic(m) && Modifier.isFinal(m)) {
				try {
					Object v = f.get(null);
					if (v instanceof Number && !(v instanceof Float || v instanceof Double)) {
						int key = ((Number) v).intValue();
						map.nameByKey.put(key, f.getName());
						map.keyByName.put(f.getName(), key);
					}
				} catch (IllegalAccessException e) {
				}
			}
		}
		return map;
	}

	/** The name of the code, or the code as text when no constant has it. */
	public String getName(int key) {
		String name = nameByKey.get(key);
		return name != null ? name : Integer.toString(key);
	}

	public String getName(int key, String def) {
		String name = nameByKey.get(key);
		return name != null ? name : def;
	}

	/** The code of the name, or -1 when no constant has that name. */
	public int getKey(String name) {
		Integer key = keyByName.get(name);
		return key != null ? key.intValue() : -1;
	}

	public short getShortKey(String name) {
		return (short) getKey(name);
	}

	public byte getByteKey(String name) {
		return (byte) getKey(name);
	}

	public int[] keyArray() {
		int[] keys = new int[nameByKey.size()];
		int i = 0;
		for (Integer k : nameByKey.keySet()) {
			keys[i++] = k.intValue();
		}
		return keys;
	}

	public IntEnumeration keys() {
		final int[] keys = keyArray();
		return new IntEnumeration() {
			private int i = 0;

			public boolean hasMoreInt() {
				return i < keys.length;
			}

			public int nextInt() {
				return keys[i++];
			}
		};
	}
}
