/*
 * Turns object arrays into bytes and back. The item count goes out as an INT, and then each item
 * in the form its Item serializer writes. Reading runs the same steps in the same order.
 */
package jennifer.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Arrays of objects in bytes: the count (as the given INT) and then each item as its Item serializer writes it. */
public class GeneralSerializer {

	/**
	 * One item's wire form. read must consume exactly the bytes write produced, so that the next
	 * item starts at the right offset.
	 */
	public interface Item<T> {
		void write(DataOutputStream out, T item) throws IOException;

		T read(DataInputStream in) throws IOException;
	}

	/**
	 * count is filled from the stream and keeps the item count for the caller afterwards. proto
	 * only fixes the runtime array type: its elements are copied and then overwritten, and it is
	 * padded or cut to the count.
	 */
	public static <T> T[] readArray(byte[] bytes, INT count, Item<T> serializer, T[] proto) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			count.read(in);
			// A negative count throws NegativeArraySizeException out of this method.
			T[] out = Arrays.copyOf(proto, count.value);
			for (int i = 0; i < out.length; i++)
				out[i] = serializer.read(in);
			return out;
		} catch (IOException e) {
			// Bytes that end too early raise EOFException, which reaches the caller as
			// IllegalArgumentException.
			throw new IllegalArgumentException("broken array bytes", e);
		}
	}

	public static <T> byte[] writeArray(T[] items, Item<T> serializer) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			new INT(items.length).write(out);
			for (T item : items)
				serializer.write(out, item);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
