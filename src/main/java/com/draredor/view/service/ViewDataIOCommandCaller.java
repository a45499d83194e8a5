/*
 * Sends a request to a data-server domain with the parameter serialized by ViewDataSerializer, and
 * defers reading the reply. send returns a future whose get waits for the command response and
 * unmarshalls its body into the caller's type. call is send followed immediately by get, so it
 * blocks until the reply arrives.
 */
package com.draredor.view.service;

import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerCommandResponseFuture;
import com.draredor.view.core.nio.DataServerException;

import jennifer.net.CommandRequest;

public class ViewDataIOCommandCaller {

	public static <T> T call(final short domain, short level1, byte level2, Object param) throws DataServerException {
		return ViewDataIOCommandCaller.<T>send(domain, level1, level2, param).get();
	}

	public static <T> ViewDataResponseFuture<T> send(final short domain, short level1, byte level2, Object param) throws DataServerException {
		byte[] requestBody = ViewDataSerializer.marshall(param);
		final CommandRequest req= new CommandRequest(level1, level2, requestBody);
		final DataServerCommandResponseFuture bytesFuture = DataServerCommandCaller.send(domain, req, 30000);
		return new ViewDataResponseFuture<T>() {
			@Override
			public T get() throws DataServerException {
				return (T) ViewDataSerializer.unmarshall(bytesFuture.get().nullableBody);
			}
		};
	}	
}
