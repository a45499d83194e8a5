/*
 * Renders a profiled SQL fetch as a FETCH call-tree node. Its label shows this fetch's count
 * against the total read from the caller's fetchCountKeeper, plus the fetch time when that is
 * positive. getFetchCountOrZero reports the fetch's own count.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiSqlFetch;
import jennifer.util.StarPatternMatch;

public class PiSqlFetchAction {
	public static ProfileAction create(final PiSqlFetch fetch) {
		return new ProfileAction() {
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper) {
				// fetchCountKeeper must be non-null; its value is only read here, never updated.
				final String description = constructText(fetch, fetchCountKeeper.value);
				return CallTreeNodeDataMapFactory.create("FETCH", description, "", "", false, 0, 0, "", "", "", "", "", "", 0, "",
						new InlineParameter[0], new BoundParameter[0], 0, fetch.idx);
			}

			@Override
			public int getFetchCountOrZero() {
				return fetch.count;
			}
		};
	}

	public static String constructText(PiSqlFetch fetch, int totalFetchCount) {
		// %1d only sets a minimum width of one, so numbers print in full: count 20 of total 100
		// gives "FETCH [20/100]".
		return String.format("FETCH [%1d/%1d]", fetch.count, totalFetchCount) + getTimeStringOrEmpty(fetch);
	}

	private static String getTimeStringOrEmpty(PiSqlFetch fetch) {
		// A time of zero or less omits the suffix. Otherwise 1234 becomes " [1,234 ms]" through
		// the grouping flag, using the default locale's separator.
		if (fetch.time > 0) {
			return String.format(" [%,d ms]", fetch.time);
		} else {
			return "";
		}
	}
}
