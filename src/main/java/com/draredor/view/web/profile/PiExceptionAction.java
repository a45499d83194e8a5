/*
 * Builds call-tree node data for an exception record, shown under the MESSAGE icon as "name:
 * message" with timing disabled.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiException;
import jennifer.util.StarPatternMatch;

public class PiExceptionAction {
    public static ProfileAction create(final PiException profile) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                // String concatenation turns a null name or message into the text "null", so a
                // record named X with no message reads "X: null".
                String description = profile.name + ": " + profile.message;

                // Time 0 and CPU 0 meet the factory's rule for disabled timing.
                return CallTreeNodeDataMapFactory.create("MESSAGE", description, "", "", false, 0, 0, "", "", "", "", "", "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, profile.idx);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }
}
