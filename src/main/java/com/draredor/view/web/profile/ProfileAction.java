/*
 * Contract each record-type action implements: build the call-tree node map from its record plus
 * shared lookup maps and a fetch counter, and report the record's own fetch count.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.util.StarPatternMatch;

public interface ProfileAction {
	Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
			INT fetchCountKeeper);

	int getFetchCountOrZero();
}
