/*
 * Turns a call tree into a flat, time-ordered list of timeline segments, each typed as method, SQL
 * or external call. construct walks the tree depth-first with constructRecursively, which opens or
 * extends segments through appendOrUpdateResult so that back-to-back spans of the same type merge
 * into one item. Only after that walk does fillProfileRanges add profile index ranges, because
 * each item's range depends on the items that follow it. A SQL or external-call node forces its
 * whole subtree to its own type, so that subtree folds into a single segment.
 */
package com.draredor.view.web;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimeLineConstructorByCallTree {
  /**
   * One merged span of a single type: the leaf or childless-in-effect nodes that produced it, the
   * keys of parents it passed through, its time bounds and its profile index range.
   */
  public static class TimeLineItem {
    public String timeLineType;

    public List<CallTreeNode> matchingNodeList = new ArrayList<CallTreeNode>();
    public Set<Integer> passingNodeKeyList = new HashSet<Integer>();
    public int startProfileIndexOrNegativeOne;
    public int endProfileIndexOrNegativeOne;
    public int stime;
    public int etime;

    public TimeLineItem(String timeLineType, int stime, int etime) {
      this.timeLineType = timeLineType;
      this.stime = stime;
      this.etime = etime;
    }

    @Override
    public String toString() {
      return timeLineType + ":" + stime + ":" + etime + ":" + startProfileIndexOrNegativeOne
          + "~" + endProfileIndexOrNegativeOne + ":" + this.matchingNodeList + ":"
          + passingNodeKeyList;
    }
  }

  /**
   * Example: a METHOD root starting at 0 with one SQL leaf child from 10 to 20 gives METHOD(0,0),
   * SQL(10,20), METHOD(20,20).
   */
  public static List<TimeLineItem> construct(CallTreeNode root) {
    List<TimeLineItem> result = new ArrayList<TimeLineItem>();
    constructRecursively(root, null, result);
    fillProfileRanges(root, result);
    return result;
  }

  private static void constructRecursively(CallTreeNode node, String forceTimeLineTypeOrNull,
      List<TimeLineItem> result) {
    String timeLineType = determineTimeLineType(node, forceTimeLineTypeOrNull);

    // A node with children opens or extends a segment at its start time. After each child it
    // extends again to that child's end time, so gaps between children are counted under the
    // parent's type.
    if (!node.children.isEmpty()) {
      if (isChildForcingType(timeLineType)) {
        forceTimeLineTypeOrNull = timeLineType;
      }
      appendOrUpdateResult(node.startTime, node.startTime, timeLineType, result);

      // The parent is recorded as passing only when the current segment already has matches.
      // Otherwise it may itself become the match below.
      if (!getLast(result).matchingNodeList.isEmpty()) {
        getLast(result).passingNodeKeyList.add(node.nodeKey);
      }
      int oldSize = result.size();
      for (CallTreeNode child : node.children) {
        constructRecursively(child, forceTimeLineTypeOrNull, result);
        appendOrUpdateResult(child.endTime, child.endTime, timeLineType, result);
      }
      // An unchanged size means every child merged into the parent's segment, for example under a
      // forced type. The parent then stands as the match in place of being a passing node.
      if (oldSize == result.size()) { // if no child is matched
        getLast(result).passingNodeKeyList.remove(node.nodeKey);
        getLast(result).matchingNodeList.add(node);
      }
    } else {
      appendOrUpdateResult(node.startTime, node.endTime, timeLineType, result);
      getLast(result).matchingNodeList.add(node);
    }
  }

  private static String determineTimeLineType(CallTreeNode node, String forceTimeLineTypeOrNull) {
    // A zero profile type counts as METHOD. Once a type is forced, the node's own type is ignored.
    if (forceTimeLineTypeOrNull == null)
      return node.profileTypeOrZero == 0 ? TimeLineTypeString.METHOD : getTimeLineType(node.profileTypeOrZero);
    else
      return forceTimeLineTypeOrNull;
  }

  private static boolean isChildForcingType(String timeLineType) {
    return timeLineType.equals(TimeLineTypeString.SQL)
        || timeLineType.equals(TimeLineTypeString.EXTERNAL_CALL);
  }

  private static void appendOrUpdateResult(int stime, int etime, String timeLineType,
      List<TimeLineItem> result) {
    // A new item is added only when the type changes. Otherwise the last item's end time moves
    // forward and its start time stays.
    if (result.isEmpty() || !getLast(result).timeLineType.equals(timeLineType))
      result.add(new TimeLineItem(timeLineType, stime, etime));
    else {
      getLast(result).etime = etime;
    }
  }

  private static TimeLineItem getLast(List<TimeLineItem> result) {
    return result.get(result.size() - 1);
  }

  /**
   * Only 0x20 and 0x30 map to external call and SQL. Every other listed code maps to METHOD, and
   * an unlisted byte throws, which aborts construct.
   */
  private static String getTimeLineType(byte type) {
    switch (type) {
      case (byte) 0x01:
        return TimeLineTypeString.METHOD;
      case (byte) 0x10:
        return TimeLineTypeString.METHOD;
      case (byte) 0x20:
        return TimeLineTypeString.EXTERNAL_CALL;
      case (byte) 0x30:
        return TimeLineTypeString.SQL;
      case (byte) 0x40:
        return TimeLineTypeString.METHOD;
      case (byte) 0x50:
        return TimeLineTypeString.METHOD;
      case (byte) 0x60:
        return TimeLineTypeString.METHOD;
      case (byte) 0x70:
        return TimeLineTypeString.METHOD;
      case (byte) 0x80:
        return TimeLineTypeString.METHOD;
      case (byte) 0x90:
        return TimeLineTypeString.METHOD;
      case (byte) 0xa0:
        return TimeLineTypeString.METHOD;
      case (byte) 0xb0:
        return TimeLineTypeString.METHOD;
      case (byte) 0xc0:
        return TimeLineTypeString.METHOD;
      case (byte) 0xd0:
        return TimeLineTypeString.METHOD;
      case (byte) 0xe0:
        return TimeLineTypeString.METHOD;
      default:
        throw new RuntimeException("unknown profile type " + type);
    }
  }

  /**
   * The ranges chain together: each item starts where the previous one ended, and the first item
   * starts at the root's profile index.
   */
  private static void fillProfileRanges(CallTreeNode root, List<TimeLineItem> list) {
    int previous = root.profileIndexOrNegativeOne;
    for (int i = 0; i < list.size(); i++) {
      int end = findEndProfileIndex(list, i, -1);
      list.get(i).startProfileIndexOrNegativeOne = previous;
      list.get(i).endProfileIndexOrNegativeOne = end;
      previous = end;
    }
  }

  /**
   * Returns the smallest profile index, ignoring -1, among the matches of the first later item
   * that has one. Items A, B, C where only C has index 7 give A and B an end of 7 and C the
   * default of -1.
   */
  private static int findEndProfileIndex(List<TimeLineItem> result, int index, int def) {
    for (int j = index + 1; j < result.size(); j++) {
      int min = Integer.MAX_VALUE;
      for (CallTreeNode matchingNode : result.get(j).matchingNodeList) {
        if (matchingNode.profileIndexOrNegativeOne != -1)
          min = Math.min(min, matchingNode.profileIndexOrNegativeOne);
      }
      if (min != Integer.MAX_VALUE)
        return min;
    }
    return def;
  }
}
