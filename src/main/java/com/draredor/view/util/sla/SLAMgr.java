/*
 * Maps a URL to a business name, using rules loaded from a text file by checkAndLoad. A lookup
 * tries the exact-match table keyed by the URL's hashCode, then a per-URL result cache, then the
 * wildcard rules in file order; the first match wins. If nothing matches, it falls back to the
 * catch-all "*" rule, or else to an empty name. A reload builds fresh tables and swaps them in
 * under the class lock, together with a new cache, so lookups never see a half-swapped state.
 */
package com.draredor.view.util.sla;

import com.draredor.view.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import jennifer.util.IntKeyHashtable;

public class SLAMgr {

	private SLAMgr() {
	}
	
	/**
	 * BLANK[n] holds n spaces, for n from 0 to 30.
	 */
	private final static String[] BLANK = {
		"", " ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ", 
		"          ", "           ", "            ", "             ", "              ", "               ",
		"                ", "                 ", "                  ", "                   ", "                    ",  
		"                     ", "                      ", "                       ", "                        ",
		"                         ", "                          ", "                           ",
		"                            ", "                             ", "                              "
	};

	/**
	 * Exact rules are keyed only by the String hashCode of the rule text. mappingCache memoizes
	 * the result for every URL hash already looked up, including misses, which are stored as
	 * non_sla.
	 */
	private static IntKeyHashtable exactMatchCase = new IntKeyHashtable(23, 1.0f);
	private static IntKeyHashtable mappingCache = new IntKeyHashtable(1024, 1.0f);

	private static SLAObj others = null;
	private static SLAObj non_sla = new SLAObj();
	private static ObjLinkedList slaObjs = new ObjLinkedList(); 
	
	/**
	 * Longest business name in bytes from the last load; the value is 5 until a load completes.
	 */
	private static int biz_name_max_length = 5;

	static {
		non_sla.biz_name = "";
		non_sla.comment = "";
	}

	/**
	 * Example: with a maximum of 5 and the name "AB" (2 bytes), three spaces are appended. Names
	 * at or over the maximum are returned unchanged.
	 */
	public static String getSLANameWithFixLength(String url) {
		
		String s =  getSLAName(url, false);
		// Uses the byte length in the default charset, so multibyte names count as longer than
		// their character count.
		int len = s.getBytes().length;
		if (biz_name_max_length > len) {
			// padding is limited to the longest prepared blank
			return s + BLANK[Math.min(biz_name_max_length - len, BLANK.length - 1)];
		}
		return s;
	}

	public static String getSLANameWithComment(String url) {
		return getSLAName(url, true);
	}

	private static long last_modified_time = -1L;

	public static String getSLAName(String url) {
		return getSLAName(url, false);
	}
	
	/**
	 * Holds the class lock, the same one checkAndLoad uses for the swap, so the tables cannot
	 * change mid-lookup.
	 */
	public static synchronized String getSLAName(String url, boolean withComment) {
		if (url == null) {
			return "";
		}

		int appNameHash = url.hashCode();

		SLAObj o = (SLAObj) exactMatchCase.get(appNameHash);
		if (o != null) {
			return withComment ? o.biz_name + o.comment : o.biz_name;
		}

		o = (SLAObj) mappingCache.get(appNameHash);

		if (o != null) {
			return withComment ? o.biz_name + o.comment : o.biz_name;
		}

		boolean isExistOther = false;

		// The first matching wildcard rule wins even if the catch-all comes earlier in the list.
		// Example: with "*" then "/api*", the URL "/api/x" gets the "/api*" name.
		for (ObjLinkedList.Entry e = slaObjs.getHead(); e != null; e = e.next) {
			o = (SLAObj) e.value;
			if (o == null)
				continue;
			switch (o.wild_type) {
			case SLAObj.CASE1:
				if (url.startsWith(o.wild_A)) {
					mappingCache.put(appNameHash, o);
					return withComment ? o.biz_name + o.comment : o.biz_name;
				} else {
					continue;
				}
			case SLAObj.CASE2:
				if (url.endsWith(o.wild_B)) {
					mappingCache.put(appNameHash, o);
					return withComment ? o.biz_name + o.comment : o.biz_name;
				} else {
					continue;
				}
			case SLAObj.CASE3:
				if (url.startsWith(o.wild_A) && url.endsWith(o.wild_B)) {
					mappingCache.put(appNameHash, o);
					return withComment ? o.biz_name + o.comment : o.biz_name;
				} else {
					continue;
				}
			case SLAObj.CASE4:
				if (url.indexOf(o.wild_A) > -1) {
					mappingCache.put(appNameHash, o);
					return withComment ? o.biz_name + o.comment : o.biz_name;
				} else {
					continue;
				}
			// The catch-all is only remembered here and is used after the loop, when no other rule
			// matched.
			case SLAObj.CASE_OTHER:
				if (isExistOther == false) {
					isExistOther = true;
					others = o;
				}
				continue;
			default:
				continue;
			}
		}
		
		if (isExistOther) {
			mappingCache.put(appNameHash, others);
			return withComment ? others.biz_name + others.comment : others.biz_name;
		}

		// The miss is cached as non_sla, whose name and comment are both "", so repeated lookups
		// also return "".
		mappingCache.put(appNameHash, non_sla);

		return "";
	}

	/**
	 * Not synchronized as a whole; only the table swaps take the class lock.
	 */
	public static void checkAndLoad(String path) {
		
		File file = new File(path);
		
		// A missing file clears every rule and resets the timestamp, so the file is loaded again
		// when it reappears.
		if (file.exists() == false) {
			synchronized (SLAMgr.class) {
				exactMatchCase.clear();
				slaObjs.clear();
				mappingCache = new IntKeyHashtable(1024, 1.0f);
			}
			last_modified_time = -1L;
			return;
		}
		
		long last_md_time = file.lastModified();
		
		// An unchanged modification time means no reload.
		if (last_modified_time == last_md_time) {
			return;
		}
		
		// The time is recorded before parsing, so a failed parse is not retried until the file
		// changes again.
		last_modified_time = last_md_time;
		
		FileReader fr = null;
		
		IntKeyHashtable exactMatchCase_bak = exactMatchCase;
		ObjLinkedList slaObjs_bak = slaObjs;
		
		IntKeyHashtable exactMatchCase_tmp = new IntKeyHashtable(23, 1.0f);
		ObjLinkedList slaObjs_tmp = new ObjLinkedList();
		
		// local var
		int biz_name_max_length_tmp = 0;
		
		try {
			fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			String line = null;
			// Each data line takes the name of the latest "-" heading above it; data lines before
			// any heading get "".
			String biz_name = "";
			String biz_name_comment = "";
			boolean existOtherCase = false;
			
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				// Example: "- Billing # pay" gives biz_name "Billing" and comment "# pay", keeping
				// the '#'.
				if (line.startsWith("-")) {
					// business name start
					int x = line.indexOf("#");
					if (x > -1) {
						biz_name_comment = line.substring(x);
						biz_name = line.substring(1, x).trim();
					} else {
						biz_name = line.substring(1).trim();
						biz_name_comment = "";
					}
					
					int len = biz_name.getBytes().length;
					if (len > (biz_name_max_length_tmp)) {
						biz_name_max_length_tmp = len;
					}
				} else if (line.startsWith("#")) {
					// comment
				} else {
					// data
					SLAObj o = new SLAObj();
					o.biz_name = biz_name;

					int x = line.indexOf("#");
					if (x > -1) {
						o.comment = line.substring(x);
						line = line.substring(0, x).trim();
					}
					
					// Classifies rules by '*': none means exact; "*" or "**" is a catch-all;
					// "*abc*" is contains (CASE4); "*abc" is suffix (CASE2); "abc*" is prefix
					// (CASE1); "a*b" is prefix plus suffix (CASE3).
					if (line.indexOf("*") == -1) {
						exactMatchCase_tmp.put(line.hashCode(), o);
					} else if (line.startsWith("*")) {
						if (line.length() == 1) {
							o.wild_type = SLAObj.CASE_OTHER;
							// Only the first catch-all line in the file is kept.
							if (existOtherCase == false) {
								slaObjs_tmp.add(o);
								existOtherCase = true;
							}
						} else if (line.endsWith("*")) {
							if (line.length() <= 2) {
								o.wild_type = SLAObj.CASE_OTHER;
								if (existOtherCase == false) {
									slaObjs_tmp.add(o);
									existOtherCase = true;
								}
							} else {
								o.wild_A = line.substring(1, line.length() - 1);
								o.wild_type = SLAObj.CASE4;
								slaObjs_tmp.add(o);
							}
						} else {
							o.wild_B = line.substring(1);
							o.wild_type = SLAObj.CASE2;
							slaObjs_tmp.add(o);
						}
					} else if (line.endsWith("*")) {
						o.wild_A = line.substring(0, line.length() - 1);
						o.wild_type = SLAObj.CASE1;
						slaObjs_tmp.add(o);
					} else {
						// Uses the first and last '*', so "/a*b*c" yields prefix "/a" and suffix
						// "c", and the middle is ignored.
						int y1 = line.indexOf("*");
						int y2 = line.lastIndexOf("*");
						
						o.wild_A = line.substring(0, y1);
						o.wild_B = line.substring(y2 + 1);
						o.wild_type = SLAObj.CASE3;
						slaObjs_tmp.add(o);
					}
				}
			}

		} catch (Exception e) {
			// The finally block still runs after this return, so the rules parsed before the
			// failure are installed.
			LogUtil.error(e);
			return;
		} finally {
			
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
			
			// A fresh cache drops memoized results from the old rules. The old tables are emptied
			// only after the new ones replace them.
			synchronized (SLAMgr.class) {
				// Lookups hold the same lock as this block while using 'mappingCache'
				mappingCache = new IntKeyHashtable(1024, 1.0f);
				
				exactMatchCase = exactMatchCase_tmp;
				slaObjs = slaObjs_tmp;
				
				// clear old one
				exactMatchCase_bak.clear();
				slaObjs_bak.clear();
				
				biz_name_max_length = biz_name_max_length_tmp;
			}
		}
	}
}
