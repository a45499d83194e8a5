/*
 * Turns a flat array of profile entries into linked ProfileNode objects, attaching each entry to
 * its parent by index, and finds the root, the entry whose parent index is -1.
 */
package com.draredor.view.web;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import jennifer.lang.profile.PiData;

public class ProfileNodeConstructor {

  public static Map<Integer, ProfileNode> constructMap(
      PiData[] profiles, Map<Integer, ProfileNode> def) {
    // A TreeMap keeps nodes sorted by idx, so each parent's children are appended in ascending
    // index order; a repeated idx replaces the earlier node.
    SortedMap<Integer, ProfileNode> indexToNode = new TreeMap<Integer, ProfileNode>();

    for (PiData d : profiles) {
      ProfileNode node = new ProfileNode(d);
      indexToNode.put(d.idx, node);
    }

    for (ProfileNode node : indexToNode.values()) {
      if (node.data.pidx != -1) {
        ProfileNode parentOrNull = indexToNode.get(node.data.pidx);
        // An entry whose parent index is absent from the array stays unlinked instead of failing.
        if (parentOrNull != null) {
          parentOrNull.childrenOrderByTime.add(node);
        }
      }
    }

    return indexToNode;
  }

  /**
   * Returns the first node in ascending index order with parent index -1, or def when there is
   * none, as with an empty map.
   */
  protected static ProfileNode getRoot(Map<Integer, ProfileNode> indexToNode, ProfileNode def) {

    for (ProfileNode node : indexToNode.values()) {
      if (node.data.pidx == -1) {
        return node;
      }
    }
    return def;
  }
}
