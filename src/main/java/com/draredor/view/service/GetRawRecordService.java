/*
 * Builds incremental search services that read raw records from one domain after another.
 * createSession stores a processor in the keeper under a random key and returns that key. Each
 * later get with the key runs one step: it opens a data-server session for the current domain if
 * none is open, fetches one page, moves on to the next domain when the page says there is no more,
 * and returns only the records added since the previous step. The record count and the limit flag
 * are shared by all domains of one session.
 */
package com.draredor.view.service;

import com.draredor.data.command.PartialResponseProcessor;
import com.draredor.data.command.SearchSessionKeeper;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeAndOidSupportingSearchRequest;
import com.draredor.view.core.nio.DataServerException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects raw records from each domain incrementally, capped at LIST_SIZE_LIMIT entries.
 */
public class GetRawRecordService  {

	/**
	 * Session keys come from SecureRandom.
	 */
	private static final Random RANDOM = new SecureRandom();
	private static final int LIST_SIZE_LIMIT = 100000;
	
	
	public static<DataServerRawType, SearchFilter> IncrementalListSearchService<DataServerRawType, SearchFilter> create(
			final IncrementalCommandCode code) {
		// One keeper holds the sessions of every service built by this call.
		final SearchSessionKeeper<LimitedList<DataServerRawType>, DataServerException> keeper = 	
				SearchSessionKeeper.create();
		return new IncrementalListSearchService<DataServerRawType, SearchFilter>() {

			@Override
			public String createSession(
					TimeRangeAndOidSupportingSearchRequest<SearchFilter> searchFilter) {
				// The order of the domains is fixed once, when the session is created, from the
				// map's key set.
				final List<Short> domains = new ArrayList<Short>(searchFilter.timeRangeAndOidFilter.domainOidPairs.keySet());

				final LinkedList<DataServerRawType> collecting = new LinkedList<DataServerRawType>();
				final String key = generateKey();
				final AtomicBoolean limited = new AtomicBoolean(false);
				final AtomicInteger count = new AtomicInteger(0);
				
				keeper.put(key, new PartialResponseProcessor<LimitedList<DataServerRawType>, DataServerException>() {
					int domainIndex = 0;
					String sessionKeyOrNull = null;
					
					@Override
					public PartialResponseBySession<LimitedList<DataServerRawType>> process()
							throws DataServerException {
						// The final step returns hasNext false with progress 1.0. When the cap was
						// hit, this is the only response that carries limited = true, and its list
						// is empty because the previous step already cleared collecting.
						boolean finished = (this.domainIndex == domains.size());
						if (finished || limited.get()) {
							return new PartialResponseBySession<LimitedList<DataServerRawType>>(false, 1.0,
									new LimitedList<DataServerRawType>(limited.get(), collecting));
						}
						short domain = domains.get(domainIndex);
						boolean sessionCreated = this.sessionKeyOrNull != null;
						if (!sessionCreated) {
							// Sends the search filter with the create code; the returned key is
							// reused for every page of this domain.
							this.sessionKeyOrNull = callAndReceiveSessionKey(domain);
						}
						PartialResponseBySession<List<DataServerRawType>> response = 
								ViewDataIOCommandCaller.call(domain, code.level1, code.level2Get, this.sessionKeyOrNull);
						// Overall progress across domains; for example, with 3 domains, the second
						// domain (index 1) at progress 0.5 gives (1 + 0.5) / 3 = 0.5.
						double progress = (domainIndex + response.progress)/domains.size(); 
						addPartialResponseToCollecting(response);
						if (!response.hasNext) {
							domainIndex++;
							// Clearing the key makes the next step open a new session on the next
							// domain.
							this.sessionKeyOrNull = null;
						}
						// Copying and then clearing makes each step return only the records
						// gathered in that step.
						List<DataServerRawType> copy = new ArrayList<DataServerRawType>(collecting); 
						collecting.clear();
						return new PartialResponseBySession<LimitedList<DataServerRawType>>(true,
								progress, new LimitedList<DataServerRawType>(false, copy));
					}
					
					private void addPartialResponseToCollecting(PartialResponseBySession<List<DataServerRawType>> response) {
						ListIterator<DataServerRawType> iterator = response.partialData.listIterator();
						while (iterator.hasNext() && !limited.get()) {
							// The count also rises for the record that trips the cap. When the
							// count reaches 100001, that record is not taken, limited is set and
							// the loop stops.
							if (count.incrementAndGet() <= LIST_SIZE_LIMIT) {
								collecting.add(iterator.next());
							} else {
								limited.set(true);
							}
						}
					}
					
					String callAndReceiveSessionKey(short domain) 
							throws DataServerException {
						return ViewDataIOCommandCaller.call(domain, code.level1, code.level2Create, searchFilter);
					}
				});
				return key;
			}
			@Override
			public PartialResponseBySession<LimitedList<DataServerRawType>> get(
					String sessionKey) throws DataServerException {
				// An unknown key raises a DataServerException with code 0.
				PartialResponseProcessor<LimitedList<DataServerRawType>, DataServerException> processor = 
					keeper.getOrNull(sessionKey);
				if (processor == null) {
					throw new DataServerException((short) 0, 
							"invalid service session key");
				}
				return processor.process();
			}
		};
	}
	
	
	private static String generateKey() {
		// The key is the decimal form of the absolute value of a random long.
		return Long.toString(Math.abs(RANDOM.nextLong()));
	}
}
