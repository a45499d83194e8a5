/*
 * Wraps one profile entry and the child nodes that ProfileNodeConstructor appends to it in
 * ascending index order.
 */
package com.draredor.view.web;

import java.util.ArrayList;

import jennifer.lang.profile.PiData;

public class ProfileNode {

  public final PiData data;
  public final ArrayList<ProfileNode> childrenOrderByTime = new ArrayList<ProfileNode>();

  public ProfileNode(PiData data) {
    this.data = data;
  }
}
