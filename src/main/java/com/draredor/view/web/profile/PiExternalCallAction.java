/*
 * Builds call-tree node data for an outgoing call record. Its name and method description are
 * resolved through the text map keyed by hash, and the label is formatted with
 * PiExternalCallFormat.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;
import com.draredor.view.wrapper.PiExternalCallFormat;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiExternalCall;
import jennifer.util.StarPatternMatch;

public class PiExternalCallAction {
    public static ProfileAction create(final PiExternalCall p) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                return createTxCallNodeMap(p, textMap);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }

    private static Map<String, Object> createTxCallNodeMap(PiExternalCall data, Map<Integer, String> textMap) {
        // An unresolved naming hash falls back to the name "Unknown" rather than failing.
        String name = (textMap.containsKey(data.namingHash)) ? textMap.get(data.namingHash) : "Unknown";
        int methodHashOrZero = data.methodDescriptionHash;
        String fullMethodDescription;

        // A hash of 0 means no method description; a hash absent from the text map is treated the
        // same way, and both give an empty string.
        if (methodHashOrZero == 0 || !textMap.containsKey(methodHashOrZero)) {
            fullMethodDescription = "";
        } else {
            fullMethodDescription = textMap.get(methodHashOrZero);
        }

        String text = PiExternalCallFormat.construct(data, name);
        // A CPU start offset of -1 marks CPU time as absent, so -1 is passed instead of the raw
        // cpu value.
        int cpuTimeOrN1 = (data.scpu == -1) ? -1 : data.cpu;

        return CallTreeNodeDataMapFactory.create("TX_CALL", text, "", "", true, data.time, cpuTimeOrN1, "", "", "", fullMethodDescription, "", "", 0L, "", new InlineParameter[0], new BoundParameter[0], 0L, data.idx);
    }
}
