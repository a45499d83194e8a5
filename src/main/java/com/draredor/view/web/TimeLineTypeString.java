package com.draredor.view.web;

/**
 * String keys used as timeline item types.
 */
public class TimeLineTypeString {
  static final String EXTERNAL_CALL = "ExternalCall";
  static final String SQL = "Sql";
  static final String METHOD = "Method";
}
