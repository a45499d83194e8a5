/*
 * Provides a profile action that produces no call-tree node data and reports a fetch count of
 * zero.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.util.StarPatternMatch;

public class PiSectionAction {
    public static ProfileAction create() {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                // A null result here gives the caller no node map for this record; none of the
                // parameters is consulted.
                return null;
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }
}
