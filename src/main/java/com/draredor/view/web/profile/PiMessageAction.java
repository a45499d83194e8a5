/*
 * Builds call-tree node data for a plain text message record, using the record's message as the
 * description under the MESSAGE icon.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiMessage;
import jennifer.util.StarPatternMatch;

public class PiMessageAction {
    public static ProfileAction create(final PiMessage p) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                // Timing is disabled, with time 0 and CPU 0 as the factory requires; the index is
                // the only numeric field taken from the record.
                return CallTreeNodeDataMapFactory.create("MESSAGE", p.message, "", "", false, 0, 0, "", "", "", "", "", "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, p.idx);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }
}
