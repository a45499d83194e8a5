/*
 * String keys for search date conditions, held as constants. Each value is its constant's name in
 * lowercase, so TODAY is "today" and PEAKDAYOFLASTYEAR is "peakdayoflastyear"; the six peak-day
 * keys combine this or last with week, month or year.
 */
package com.draredor.view.constant;

import jennifer.annotaion.ClientDef;

@ClientDef
public class SearchDateCondition {
    public static final String TODAY = "today";
    public static final String YESTERDAY = "yesterday";
    public static final String LASTWEEK = "lastweek";
    public static final String LASTMONTH = "lastmonth";
    public static final String PEAKDAYOFTHISWEEK = "peakdayofthisweek";
    public static final String PEAKDAYOFLASTWEEK = "peakdayoflastweek";
    public static final String PEAKDAYOFTHISMONTH = "peakdayofthismonth";
    public static final String PEAKDAYOFLASTMONTH = "peakdayoflastmonth";
    public static final String PEAKDAYOFTHISYEAR = "peakdayofthisyear";
    public static final String PEAKDAYOFLASTYEAR = "peakdayoflastyear";
}
