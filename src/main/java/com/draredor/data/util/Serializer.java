/*
 * Converts a value of type T into a byte array.
 */
package com.draredor.data.util;

public interface Serializer<T> {
	public byte[] serialize(T value);
}
