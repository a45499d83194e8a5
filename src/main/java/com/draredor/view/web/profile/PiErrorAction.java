/*
 * Builds call-tree node data for an error record, labelled by the error type's name and shown with
 * the ERROR icon.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;

import java.util.ArrayList;
import java.util.Map;

import jennifer.def.ErrorTypeDef;
import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiError;
import jennifer.util.StarPatternMatch;

public class PiErrorAction {
    public static ProfileAction create(final PiError p) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                return createCallTreeNode(p, textMap, languageType);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }

    private static Map<String, Object> createCallTreeNode(PiError pi, Map<Integer, String> textMap, byte languageType) {
        // A missing elapsed time (-1) is shown as 0, while the CPU time is passed through
        // unchanged; timing stays enabled, so the factory makes no consistency check.
        int time = pi.timeInfo.getElapsedOrN1();
        if (time == -1) {
            time = 0;
        }

        // The detail field carries the message text key as a decimal string, so a key of 0 becomes
        // "0", not an empty string.
        return CallTreeNodeDataMapFactory.create("ERROR", ErrorTypeDef.names.getName(pi.detail.type), "", "", true, time, pi.timeInfo.getCpuElapsedOrN1(), "", "", "", "", "", "", 0L, String.valueOf(pi.detail.messageTextKeyOrZero), new InlineParameter[0], new BoundParameter[0], 0L, pi.idx);
    }
}
