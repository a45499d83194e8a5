/*
 * Splits text into literal pieces and named placeholders marked by a start and an end delimiter,
 * then rebuilds it with the placeholders filled in or kept. The constructors parse once. getKeys
 * lists placeholder names in order, and the getText and toString methods render the stored pieces
 * in several ways.
 */
package com.draredor.view.help;

import java.util.Map;
import java.util.Vector;

public class ParseHelper {

	/**
	 * Marks a placeholder in parsedText; its key is the trimmed text between the delimiters.
	 */
	public static class Param {
		protected String key = null;
		public Param(String s) {
			this.key = s;
		}

		public String toString() {
			return key;
		}
	}

	/**
	 * Holds String pieces and Param markers in source order; the second constructor may also store
	 * values taken from gVal.
	 */
	private Vector<Object> parsedText = null;
	private Vector<String> keys = null; // key name
	private String sdelim, edelim; // delimeter

	/**
	 * For "a<link>x</link>b" with <link> and </link>, parsedText becomes "a", Param x, "b" and
	 * keys becomes [x]; a repeated placeholder appears in keys once for each occurrence.
	 */
	public ParseHelper(String argString, String sdelim, String edelim) {
		String s = null;

		this.sdelim = sdelim;
		this.edelim = edelim;

		parsedText = new Vector<Object>();
		keys = new Vector<String>();

		s = argString;
		if (s == null) return;

		while (s.length() > 0) {
			int start = s.indexOf(sdelim);
			if (start  == -1) {
				parsedText.add(s);
				return;
			} else if (start == 0) {
				int end = s.indexOf(edelim, start);
				// A start delimiter with no end after it stops parsing, and the text from that
				// delimiter on is not kept.
				if (end < 0) return;

				String argName = s.substring(start+sdelim.length(), end).trim();
				keys.add(argName);
				parsedText.add(new Param(argName));
				s = s.substring(end+edelim.length());
			} else {
				parsedText.add(s.substring(0, start));
				s = s.substring(start);
			}
		}
	}

	/**
	 * Parses the same way, except that a placeholder whose name has a non-null value in gVal is
	 * replaced by that value at once and is not added to keys.
	 */
	public ParseHelper(String argString, String sdelim, String edelim, Map<String, Object> gVal) {
		String s = null;

		this.sdelim = sdelim;
		this.edelim = edelim;

		parsedText = new Vector<Object>();
		keys = new Vector<String>();

		s = argString;
		if (s == null) return;

		while (s.length() > 0) {
			int start = s.indexOf(sdelim);
			if (start  == -1) {
				parsedText.add(s);
				return;
			} else if (start == 0) {
				int end = s.indexOf(edelim, start);
				if (end < 0) return;

				String argName = s.substring(start+sdelim.length(), end).trim();

                if (gVal != null && gVal.get(argName) != null) {
                    parsedText.add(gVal.get(argName));
                } else {
					keys.add(argName);
					parsedText.add(new Param(argName));
                }

				s = s.substring(end + edelim.length());
			} else {
				parsedText.add(s.substring(0, start));
				s = s.substring(start);
			}
		}
	}

	/**
	 * Placeholders take array entries in order, and once the array runs out its last entry fills
	 * every remaining placeholder; a null array renders placeholders with their delimiters.
	 */
	public String getText(Object[] inArg) {
		if (inArg == null) return toString();

		StringBuffer contents = new StringBuffer();
		int idx = 0;

		for (int i = 0; i < parsedText.size(); i++) {
			Object o = parsedText.get(i);
			if (o instanceof Param) {
				contents.append(inArg[idx]);
				if (idx < inArg.length -1) idx++;
			} else {
				contents.append(o);
			}
		}

		return contents.toString();
	}

	/**
	 * Every placeholder gets the same value, so passing "" removes them all, as getContentsBody
	 * does for titles.
	 */
	public String getText(Object inArg) {
		StringBuffer contents = new StringBuffer();

		for (int i = 0; i < parsedText.size(); i++) {
			Object o = parsedText.get(i);
			if (o instanceof Param) {
				contents.append(inArg);
			} else {
				contents.append(o);
			}
		}

		return contents.toString();
	}

	/**
	 * Placeholders are looked up by trimmed name; a name missing from the map is appended by
	 * StringBuffer as the text null.
	 */
	public String getText(Map<String, Object> inArg) {
		if (inArg == null) return toString();

		StringBuffer contents = new StringBuffer();

		for (int i = 0; i < parsedText.size(); i++) {
			Object o = parsedText.get(i);
			if (o instanceof Param) {
				Param o2 = (Param) o;

				Object s = inArg.get(o2.toString());
				contents.append(s);
			} else {
				contents.append(o);
			}
		}
		return contents.toString();
	}

	/**
	 * Rebuilds the text with each placeholder wrapped in its delimiters again, without the
	 * whitespace that was trimmed from its name.
	 */
	public String toString() {

		StringBuffer contents = new StringBuffer();

		for (int i = 0; i < parsedText.size(); i++) {
			Object o = parsedText.get(i);
			if (o instanceof Param) {
				contents.append(sdelim + o.toString() + edelim);
			} else {
				contents.append((String) o);
			}
		}
		return contents.toString();
	}

	/**
	 * Replaces from with to only in literal pieces; placeholder text is written back untouched
	 * inside its delimiters.
	 */
	public String toString(String from, String to) {
		StringBuffer contents = new StringBuffer();

		for (int i = 0; i < parsedText.size(); i++) {
			Object o = parsedText.get(i);
			if (o instanceof Param) {
				contents.append(sdelim + o.toString() + edelim);
			} else {
				contents.append(((String) o).replace(from, to));
			}
		}

		return contents.toString();
	}
	
	public Vector<String> getKeys() {
		return keys;
	}

}
