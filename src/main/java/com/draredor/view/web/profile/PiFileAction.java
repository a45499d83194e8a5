/*
 * Builds call-tree node data for a file access record, using the text from PiFileFormat.format as
 * the description under the FILE icon.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;
import com.draredor.view.wrapper.PiFileFormat;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiFile;
import jennifer.util.StarPatternMatch;

public class PiFileAction {
    public static ProfileAction create(final PiFile p) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                // Timing is disabled with time 0 and CPU 0, which satisfies the factory's check,
                // so this node shows no elapsed time.
                return CallTreeNodeDataMapFactory.create("FILE", PiFileFormat.format(p), "", "", false, 0, 0, "", "", "", "", "", "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, p.idx);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }
}
