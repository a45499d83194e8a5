/*
 * Handle for a sent data-server command; get yields the decoded reply.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;

public interface ViewDataResponseFuture<T> {

	public T get() throws DataServerException;

}
