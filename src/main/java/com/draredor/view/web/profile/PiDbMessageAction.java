/*
 * Turns a database event record into call-tree node data and into a text line for a formatted
 * profile listing. A static table keyed by the message-type byte gives each type its label and
 * whether it concerns a connection. That flag decides the icon, and whether the record's message
 * goes into the description or into a separate detail text. Both outputs build their text from the
 * same helpers, and both treat an elapsed time of -1 as a record without timing.
 */
package com.draredor.view.web.profile;

import com.draredor.data.util.Assertion;
import com.draredor.view.web.ProfileNode;
import com.draredor.view.wrapper.PiDataFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jennifer.core.DBMessageDef;
import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiDBMessage;
import jennifer.lang.profile.PiData;
import jennifer.util.IntEnumeration;
import jennifer.util.Pair;
import jennifer.util.StarPatternMatch;

public class PiDbMessageAction {
    /**
     * Maps each message-type byte to its display label (v1) and a connection flag (v2); the
     * lookups below read the entry directly, so they require the type to be present.
     */
    private static final HashMap<Byte, Pair<String, Boolean>> STRATEGY_MAP = new HashMap<Byte, Pair<String, Boolean>>();

    static {
        STRATEGY_MAP.put(DBMessageDef.OPEN_CONNECTION, Pair.create("DB_OPEN_CONNECTION", true));
        STRATEGY_MAP.put(DBMessageDef.CLOSE_CONNECTION, Pair.create("DB_CLOSE_CONNECTION", true));
        STRATEGY_MAP.put(DBMessageDef.COMMIT, Pair.create("DB_COMMIT", false));
        STRATEGY_MAP.put(DBMessageDef.ROLLBACK, Pair.create("DB_ROLLBACK", false));
        STRATEGY_MAP.put(DBMessageDef.SET_AUTO_COMMIT_FALSE, Pair.create("DB_SET_AUTO_COMMIT_FALSE", false));
        STRATEGY_MAP.put(DBMessageDef.CLOSE_CONNECTION_OF_OTHER_TX, Pair.create("TRY TO CLOSE CONNECTION WHICH WAS CREATED BY OTHER TX", false));
        STRATEGY_MAP.put(DBMessageDef.CLOSE_CONNECTION_WITHOUT_COMMIT_OR_ROLLBACK, Pair.create("TRY TO CLOSE CONNECTION WITHOUT TRANSACTION COMMIT/ROLLBACK", false));
        STRATEGY_MAP.put(DBMessageDef.ILLEGAL_ACCESS_CONNECTION_OF_OTHER_TX, Pair.create("WARNING ILLEGAL ACCESS CONNECTION. WHICH WAS CREATED BY OTHER TX", false));
        STRATEGY_MAP.put(DBMessageDef.ACCESS_CONNECTION_SESSION_ID, Pair.create("ACCESS CONNECTION SESSION ID", true));
    }

    /**
     * Walks every type code registered in DBMessageDef.names and checks that each has an entry in
     * the table, so a defined type without a label is caught here rather than at a lookup.
     */
    public static void assertAllDefinedWell() {
        for (IntEnumeration e = DBMessageDef.names.keys(); e.hasMoreInt(); ) {
            Assertion.check(STRATEGY_MAP.containsKey((byte) e.nextInt()));
        }
    }

    private static boolean isConnectionRelevant(byte type) {
        return STRATEGY_MAP.get(type).v2;
    }

    private static String getTypeDescription(byte xtype) {
        return STRATEGY_MAP.get(xtype).v1;
    }

    public static ProfileAction create(final PiDBMessage p) {
        return new ProfileAction() {
            public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap, INT fetchCountKeeper) {
                String description = constructCallTreeDescription(p);
                boolean isMainNode = isElapsedEnabled(p);
                // A record without timing is passed as time 0 and CPU -1, which is what the
                // factory's consistency check requires when timing is disabled.
                int timeOrZero = (isMainNode) ? p.getElapsedTimeOrN1() : 0;
                int cpuTimeOrN1 = (isMainNode) ? p.getCpuElapsedTimeOrN1() : -1;
                String detailMessageOrEmpty = getCallTreeDetailMessageOrEmpty(p);
                return CallTreeNodeDataMapFactory.create(getIconType(p.getMessageType()), description, "", "", isMainNode, timeOrZero, cpuTimeOrN1, "", "", "", "", "", "", 0L, detailMessageOrEmpty, new InlineParameter[0], new BoundParameter[0], 0L, p.idx);
            }

            public int getFetchCountOrZero() {
                return 0;
            }
        };
    }

    public static String constructCallTreeDescription(PiDBMessage p) {
        String r = getTypeDescription(p.getMessageType());

        // Connection-related types append the message in parentheses unless it is null or the
        // literal text "null"; a non-zero transaction id follows. So OPEN_CONNECTION with message
        // "c1" and transaction 42 reads "DB_OPEN_CONNECTION (c1) (42)".
        if (isConnectionRelevant(p.getMessageType()) && p.getMessageOrNull() != null && !p.getMessageOrNull().equals("null")) {
            r += " (" + p.getMessageOrNull() + ")";
        }

        if (p.getRelevantTransactionIdOrZero() != 0) {
            r += " (" + p.getRelevantTransactionIdOrZero() + ")";
        }

        // type 9: access connection session id
        if (p.getMessageType() == DBMessageDef.ACCESS_CONNECTION_SESSION_ID && p.detail.dbSessionIdOrN1 != -1) {
            r += " (" + p.detail.dbSessionIdOrN1 + ")";
        }

        return r;
    }

    private static boolean isElapsedEnabled(PiDBMessage p) {
        return p.getElapsedTimeOrN1() != -1;
    }

    private static String getIconType(byte type) {
        if (isConnectionRelevant(type)) {
            return "DBConnection";
        } else {
            return "DB";
        }
    }

    private static String getCallTreeDetailMessageOrEmpty(PiDBMessage p) {
        // Only types not flagged as connection-related return their message here, so a message
        // appears either in the description or in the detail, never in both.
        if (!isConnectionRelevant(p.getMessageType()) && p.getMessageOrNull() != null) {
            return p.getMessageOrNull();
        } else {
            return "";
        }
    }

    public static PiDataFormat createFormat(final PiDBMessage p) {
        return new PiDataFormat() {
            @Override
            public String getFormat() {
                String res = constructCallTreeDescription(p);

                if (isElapsedEnabled(p)) {
                    // %,d groups digits by the default locale, so 1234 renders as " [1,234 ms]"
                    // under an English locale.
                    res += String.format(" [%,d ms]", p.getElapsedTimeOrN1());
                }

                String detail = getCallTreeDetailMessageOrEmpty(p);
                if (detail.length() > 0) {
                    // Each detail line is trimmed and placed on its own line behind a fixed run of
                    // spaces, so it sits indented under the description.
                    for (String line : detail.split("\n")) {
                        res += "\n                                   " + line.trim();
                    }
                }

                return res;
            }

            @Override
            public PiData getData() {
                return p;
            }

            @Override
            public int getIdx() {
                return p.idx;
            }

            @Override
            public long getTime() {
                return (isElapsedEnabled(p)) ? p.getElapsedTimeOrN1() : 0;
            }

            @Override
            public long getSTime() {
                return p.getStartOffset();
            }

            @Override
            public long getCPU() {
                // Unlike the node data, which passes -1, the format reports CPU time 0 for a
                // record without elapsed timing.
                return (isElapsedEnabled(p)) ? p.getCpuElapsedTimeOrN1() : 0;
            }

            @Override
            public long getSCPU() {
                // The CPU start offset is returned as is and may be -1.
                return p.getCpuStartOffsetOrN1();
            }
        };
    }
}
