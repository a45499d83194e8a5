/*
 * Turns a profiled SQL execution into a SQL call-tree node. The SQL text is looked up by key in
 * textMap, and the inline and bound parameter values are merged into one comma-separated string.
 * The resulting map then gets the database session id, plus the oracle instance name and sequence
 * when a sherpaoracle server URL is configured.
 */
package com.draredor.view.web.profile;

import com.draredor.view.config.ConfigValue;
import com.draredor.view.web.ProfileNode;
import com.draredor.view.wrapper.PiSqlFormat;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiSql;
import jennifer.util.StarPatternMatch;

public class PiSqlAction {
	public static ProfileAction create(final PiSql pi) {
		return new ProfileAction() {
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper) {
				// Only textMap and languageType are used; the other arguments are ignored.
				return createCallTreeNode(pi, textMap, languageType);
			}

			@Override
			public int getFetchCountOrZero() {
				return 0;
			}
		};
	}

	private static Map<String, Object> createCallTreeNode(PiSql pi, Map<Integer, String> textMap, byte languageType) {
		final String text = PiSqlFormat.toString(pi.executeMethod);
		// A key missing from textMap yields the literal "Unknown", which is then also the text
		// handed to the parameter extraction below.
		final String sql = textMap.containsKey(pi.key) ? textMap.get(pi.key) : "Unknown";
		int time = pi.time;
		// When scpu is -1, cpuTime is forced to -1 whatever cpu holds; any other scpu passes cpu
		// through.
		int cpuTime = (pi.scpu == -1) ? -1 : pi.cpu;
		StringBuilder param = new StringBuilder();
		InlineParameter[] inline = pi.getInlineParametersOrNull(sql, languageType);
		BoundParameter[] bound = pi.getBoundParametersOrNull(sql, languageType);
		// Inline values are merged first, then bound ones. Either array may be null and is then
		// skipped, but both raw arrays, null or not, still go to the factory.
		if (inline != null) {
			for (InlineParameter p : inline) {
				appendToMergedParameterString(p.value, param);
			}
		}
		if (bound != null) {
			for (BoundParameter p : bound) {
				appendToMergedParameterString(p.value, param);
			}
		}
		Map<String, Object> result = CallTreeNodeDataMapFactory.create("SQL", text, "", "", true, time, cpuTime, "", param.toString(), "", "", "", sql, 0, "",
				inline, bound, pi.key, pi.idx);
		// The extra oracle keys are only added when the URL setting is non-null; dbSessionId is
		// always added.
		if (ConfigValue.sherpaoracle_server_url != null) {
			result.put("sherpaOracleInstanceName", pi.sherpaOracleInstanceName);
			result.put("sherpaOracleSequence", pi.sherpaOracleSequence);
		}
		result.put("dbSessionId", pi.dbSessionIdOrN1);
		return result;
	}

	/**
	 * Separates values by checking whether the builder is still empty, so "a" then "b" gives "a,
	 * b". StringBuilder appends a null value as "null".
	 */
	private static void appendToMergedParameterString(String value, StringBuilder append) {
		if (append.length() > 0) {
			append.append(", ");
		}
		append.append(value);
	}
}
