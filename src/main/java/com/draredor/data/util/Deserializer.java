/*
 * Converts a byte array into a value of type T.
 */
package com.draredor.data.util;

public interface Deserializer<T> {
	public T deserialize(byte[] data);
}
