package com.draredor.view.service;

import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerCommandResponseFuture;
import com.draredor.view.core.nio.DataServerException;

import jennifer.net.CommandRequest;

/**
 * Both methods send the request immediately. The returned future only waits for the reply and
 * decodes it.
 */
public class TYPECommandCaller {

	/**
	 * @param domain the remote view-data-server domain from which to receive response.
	 * @param level1 command group
	 * @param level2 command ID
	 * @param paramToByte the 1st parameter written to the socket
	 */
	public static <T> ViewDataResponseFuture<T> sendNGetType(final short domain, short level1, byte level2, byte[] paramToByte) throws DataServerException {
		final CommandRequest req= new CommandRequest(level1, level2, paramToByte);
		final DataServerCommandResponseFuture resFuture = DataServerCommandCaller.send(domain, req, 30000);
		return new ViewDataResponseFuture<T>() {
			@Override
			public T get() throws DataServerException {
				// Unchecked cast, so a wrong T shows up as ClassCastException where the caller
				// uses the value. Every get() call decodes the reply again.
				return (T) CommandResponseUtil.getDataAsTYPE(resFuture.get());
			}
		};
	}

	/**
	 * @param domain the remote view-data-server domain from which to receive response.
	 * @param level1 command group
	 * @param level2 command ID
	 * @param paramToByte the 1st parameter written to the socket
	 */
	public static <T> ViewDataResponseFuture<T> sendNGetViewData(final short domain, short level1, byte level2, byte[] paramToByte) throws DataServerException {
		final CommandRequest req= new CommandRequest(level1, level2, paramToByte);
		final DataServerCommandResponseFuture resFuture = DataServerCommandCaller.send(domain, req, 30000);
		return new ViewDataResponseFuture<T>() {
			@Override
			public T get() throws DataServerException {
				// Decodes the raw body with ViewDataSerializer rather than the TYPE format used by
				// sendNGetType.
				return (T) ViewDataSerializer.unmarshall(resFuture.get().nullableBody);
			}
		};
	}

}
