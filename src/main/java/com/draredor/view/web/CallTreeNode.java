/*
 * An immutable call-tree node that covers a time span and holds its display data and child nodes.
 * Gap nodes use -1 as the profile index and 0 as the type.
 */
package com.draredor.view.web;

import java.util.ArrayList;
import java.util.Map;

import jennifer.util.Assertion;

class CallTreeNode {
	public final int profileIndexOrNegativeOne;
	public final int nodeKey;
	public final byte profileTypeOrZero;
	public final int startTime;
	public final int endTime;
	public final ArrayList<CallTreeNode> children;
	public final Map<String, Object> data;

	CallTreeNode(int profileIndexOrNegativeOne, int nodeKey, byte profileTypeOrZero, int startTime, int endTime,
			Map<String, Object> data, ArrayList<CallTreeNode> children) {

		// Requires a non-negative span, so a zero-length node is allowed.
		Assertion.check(startTime <= endTime);

		this.profileIndexOrNegativeOne = profileIndexOrNegativeOne;
		this.nodeKey = nodeKey;
		this.profileTypeOrZero = profileTypeOrZero;
		this.startTime = startTime;
		this.endTime = endTime;
		this.data = data;
		this.children = children;
	}

	@Override
	public String toString() {
		// Prints only the key, not the data or children.
		return String.valueOf(this.nodeKey);
	}
}
