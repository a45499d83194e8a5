/*
 * One mapping rule: a business name and comment, plus a wildcard kind using prefix wild_A and
 * suffix wild_B.
 */
package com.draredor.view.util.sla;

public class SLAObj {
	public String biz_name = null;
	public final static int CASE0 = 0;
	public final static int CASE1 = 1;
	public final static int CASE2 = 2;
	public final static int CASE3 = 3;
	public final static int CASE4 = 4;
	public final static int CASE_OTHER = 5;
	public int wild_type = CASE0;
	public String wild_A = null;
	public String wild_B = null;
	public String comment = "";
}
