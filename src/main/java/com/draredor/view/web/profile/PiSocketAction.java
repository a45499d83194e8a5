/*
 * Wraps a profiled socket record in a ProfileAction that renders it as a SOCKET call-tree node.
 * The node's text comes from PiSocketFormat, and the record's idx is passed as the last factory
 * argument.
 */
package com.draredor.view.web.profile;

import com.draredor.view.web.ProfileNode;
import com.draredor.view.wrapper.PiSocketFormat;

import java.util.ArrayList;
import java.util.Map;

import jennifer.lang.INT;
import jennifer.lang.profile.BoundParameter;
import jennifer.lang.profile.InlineParameter;
import jennifer.lang.profile.PiSocket;
import jennifer.util.StarPatternMatch;

public class PiSocketAction {
	public static ProfileAction create(final PiSocket socket) {
		return new ProfileAction() {
			@Override
			public Map<String, Object> createCallTreeNodeDataOrNull(byte languageType, boolean root, ArrayList<ProfileNode> childrenOrderByTime, Map<Integer, String> textMap, Map<StarPatternMatch, String> apiMap,
					INT fetchCountKeeper) {
				// All arguments passed in are ignored. Every other node field is empty, false or
				// zero, so the node carries no timing, parameters or SQL.
				final String description = PiSocketFormat.format(socket);
				return CallTreeNodeDataMapFactory.create("SOCKET", description, "", "", false, 0, 0, "", "", "", "", "", "",
						0, "", new InlineParameter[0], new BoundParameter[0], 0, socket.idx);
			}

			@Override
			public int getFetchCountOrZero() {
				// Sockets add zero to any fetch count.
				return 0;
			}
		};
	}
}
