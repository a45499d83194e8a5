/*
 * Two-step search contract: createSession returns a key, and each get with that key returns the
 * next partial result, whose list is wrapped in a LimitedList.
 */
package com.draredor.view.service;

import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.draredor.view.core.nio.DataServerException;

public interface IncrementalListSearchService<T, SearchFilter> {
	String createSession(TimeRangeAndOidSupportingSearchRequest<SearchFilter> searchFilter);
	PartialResponseBySession<LimitedList<T>> get(String sessionKey) throws DataServerException;
}
