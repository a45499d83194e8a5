package com.draredor.data.viewdata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * The codec of the view data exchanged with the data server: plain Java serialization of the
 * graph (boxed numbers, String, List, Map, arrays, enums and the view data classes). Only classes
 * of java.lang, java.util, com.draredor.data and jennifer.lang are read back.
 */
public class ViewDataSerializer {

	public static byte[] marshall(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot marshall " + value.getClass().getName(), e);
		}
	}

	/**
	 * A null body gives null.
	 */
	public static Object unmarshall(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ViewDataInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("broken view data bytes", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("unknown view data class", e);
		}
	}

	private static class ViewDataInputStream extends ObjectInputStream {
		ViewDataInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName().replaceFirst("^\\[+L?", "");
			if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
					&& !name.startsWith("com.draredor.data.") && !name.startsWith("jennifer.lang.")) {
				throw new InvalidClassException(desc.getName(), "not a view data class");
			}
			return super.resolveClass(desc);
		}
	}
}
