package com.draredor.data.command;

import com.draredor.data.viewdata.PartialResponseBySession;

/**
 * Gives the next part of a search session on each call.
 */
public interface PartialResponseProcessor<T, E extends Exception> {
	PartialResponseBySession<T> process() throws E;
}
