/*
 * Renders a profiled thread start as a THREAD call-tree node labelled with the thread's name. The
 * thread id is passed into the node data, and the node contributes no fetch count.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiThread;
import jennifer.util.StarPatternMatch;

public class PiThreadAction {
	public static ProfileAction create(final PiThread thread) {
		return new ProfileAction() {
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper) {
				// Besides idx, tid is the only numeric field filled in; timing and parameter
				// fields stay zero or empty.
				return CallTreeNodeDataMapFactory.create("THREAD", constructText(thread), "", "", false, 0, 0, "", "", "", "", "", "", thread.tid, "", new InlineParameter[0],
						new BoundParameter[0], 0, thread.idx);
			}

			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}

	public static String constructText(PiThread thread) {
		// A thread named worker-1 gives "THREAD-INIT (worker-1)"; a null name prints as "null".
		return String.format("THREAD-INIT (%s)", thread.name);
	}
}
