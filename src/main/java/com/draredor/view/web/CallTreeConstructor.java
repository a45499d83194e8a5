/*
 * Turns a profile tree into a call tree of CallTreeNode for display. Profile texts are looked up
 * once for the sid and collect time and shared across the whole recursion. Each profile node gets
 * its display data from a ProfileAction; when that data is null, the node and its subtree are
 * dropped. Gaps in time between the kept children are filled with "Not Profiled" nodes. A shared
 * counter hands out node keys, and another shared counter totals fetch counts across the tree.
 */
package com.draredor.view.web;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.perf.TextDataService;
import com.draredor.view.web.profile.CallTreeNodeDataMapFactory;
import com.draredor.view.web.profile.ProfileAction;
import com.draredor.view.web.profile.ProfileActionFactory;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiData;
import jennifer.util.LanguageTypeFromXType;
import jennifer.util.StarPatternMatch;

public class CallTreeConstructor {
    public static final String PHP_ROOT_TEXT = "PHP Transaction";

    /**
     * Node keys start at 1, and fetchCountKeeper is added to in place, so callers read the total
     * from it afterward.
     */
    public static CallTreeNode construct(short sid, TextDataService textDataService, TransactionViewData point,
                                         PiData[] profiles, Map<StarPatternMatch, String> apiMap, ProfileNode propfileRoot, INT fetchCountKeeper)
            throws DataServerException {
        Map<Integer, String> textMap = TextInProfiles.createRelevantTextMap(textDataService, sid, point.collectTime,
                profiles);
        return createCallTreeNodeOrNullRecursively(propfileRoot, textMap, apiMap, true, new INT(1), LanguageTypeFromXType.toLanguageType(point.xtype), fetchCountKeeper);
    }

    /**
     * Keys go out children first, with any gap nodes taking keys as they are created, so a
     * parent's key is larger than its descendants'. For example, a root with one child gets key 2
     * and the child key 1.
     */
    protected static CallTreeNode createCallTreeNodeOrNullRecursively(ProfileNode node,
                                                                      Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, boolean root, INT nextNodeKey, byte languageType, INT fetchCountKeeper) {
        ProfileAction profileAction = ProfileActionFactory.create(node.data);
        // The fetch count is added before the null check, so even dropped nodes count.
        fetchCountKeeper.value += profileAction.getFetchCountOrZero();

        Map<String, Object> data = profileAction.createCallTreeNodeDataOrNull(languageType, root, node.childrenOrderByTime, textMap, apiMap, fetchCountKeeper);

        if (data == null)
            return null;

        int startTime = ProfileTimeExtractor.getStartTime(node.data);
        // currentTime is where the last kept child ended, which is where the next gap would start.
        int currentTime = startTime;

        ArrayList<CallTreeNode> children = new ArrayList<CallTreeNode>();
        for (ProfileNode child : node.childrenOrderByTime) {
            CallTreeNode sub = createCallTreeNodeOrNullRecursively(child, textMap, apiMap, false, nextNodeKey, languageType, fetchCountKeeper);
            if (sub != null) {
                int subStart = sub.startTime;
                // For example, with start 100 and a child at 130 lasting 20, a gap node covers
                // 100–130 (time 30) and currentTime becomes 150.
                if (subStart > currentTime)
                    // don't care about the cpu time
                    children.add(new CallTreeNode(-1, nextNodeKey.value++, (byte) 0, currentTime,
                            subStart, createNotProfiledNodeMap(subStart - currentTime), new ArrayList<CallTreeNode>()));

                currentTime = subStart + ProfileTimeExtractor.getDuration(child.data);
                children.add(sub);
            }
        }
        int endTime = startTime + ProfileTimeExtractor.getDuration(node.data);
        // Only nodes with kept children get a trailing gap. With endTime 200 after the child
        // above, a gap covers 150–200.
        if (children.size() > 0 && currentTime < endTime)
            children.add(new CallTreeNode(-1, nextNodeKey.value++, (byte) 0, currentTime, endTime,
                    createNotProfiledNodeMap(endTime - currentTime), new ArrayList<CallTreeNode>()));

        return new CallTreeNode(node.data.idx, nextNodeKey.value++, node.data.type, startTime, endTime, data,
                children);
    }

    /**
     * Builds data for a placeholder node. It has the given elapsed time, a CPU time of -1 and
     * empty text fields.
     */
    private static Map<String, Object> createNotProfiledNodeMap(int time) {
        int cpuTimeOrN1 = -1;
        return CallTreeNodeDataMapFactory.create(
                CallTreeIconType.NOT_PROFILED,
                "Not Profiled",
                "",
                "",
                true,  time,
                cpuTimeOrN1, "", "", "", "", "",
                "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, -1);
    }
}
