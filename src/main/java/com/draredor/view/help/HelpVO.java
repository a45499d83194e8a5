/*
 * One help topic backed by a .help file. getContents and getContentsBody read the file and rewrite
 * its links, images and includes relative to the topic's path. They then turn blank lines outside
 * <code> blocks into spacer paragraphs. Finally they expand <include> and <insert> references by
 * looking up other topics in the given table and rendering them one heading level deeper. A
 * per-thread set of keys currently being expanded stops a topic from including itself, directly or
 * through others.
 */
package com.draredor.view.help;

import com.draredor.view.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class HelpVO {
	public String path;
	public String name;

	private File file;

	/**
	 * getInclude adds a key before rendering it and removes it in finally, so the set is empty
	 * again once the outermost call returns.
	 */
	private static final ThreadLocal<Set<String>> EXPANDING = new ThreadLocal<Set<String>>() {
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};

	/**
	 * With a null file every field stays null and isValid is false.
	 */
	public HelpVO(String path, String name, File file) {
		if (file != null) {
			this.path = path;
			this.name = name;
			this.file = file;
		}
	}

	public boolean isValid() {
		return (path != null && name != null);
	}

	/**
	 * Matches the table key HelpManager uses: path "/agent/" and name "setup" give "/agent/setup".
	 */
	public String getKey() {
		return path + name;
	}

	public String toString() {
		if (file == null) {
			return getKey() + "(null)";
		} else {
			return getKey() + "(" + file.length() + ")" ;
		}
	}

	/**
	 * The UTF-8 bytes are repacked one byte per char, so "é" becomes two chars; writing them out
	 * as ISO-8859-1 reproduces the UTF-8 bytes.
	 */
	public String getHttpText(TreeMap<String, HelpVO> table) {
		try {
			return new String(getContents(table, 2).getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
            LogUtil.warn(e);
			return null;
		}
	}

	/**
	 * level sets the heading used for <title>, so at level 2 <title>X</title> becomes <h2>X</h2>;
	 * an unreadable file yields an empty string.
	 */
	public String getContents(TreeMap<String, HelpVO> table, int level) {

		String data = HelpUtil.getText(file, "utf-8");
		if (data == null) return "";
		data = data.replace("<title>","<h" + level + ">");
		data = data.replace("</title>", "</h" + level + ">");

		data = HelpUtil.refineLinkPath(data, HelpConf.URL, path);
		data = HelpUtil.refineImgPath(data, HelpConf.URL_IMG, path);
		data = HelpUtil.refineIncludePath(data, path);

		// Placeholders keep their text, so blank lines inside <code> blocks survive.
		data = new ParseHelper(data, "<code>", "</code>").toString("\n\n", "<p>&nbsp;</p>");

		// Includes are expanded before inserts, and each expansion runs the whole pipeline on the
		// target one level deeper.
		data = getInclude(table, level, data, true);
		data = getInclude(table, level, data, false);

		return data.trim();
	}

	/**
	 * Like getContents, but it drops <title> elements together with their text and adds no heading
	 * of its own. An unreadable file also gives empty text here, because ParseHelper treats null
	 * as empty.
	 */
	public String getContentsBody(TreeMap<String, HelpVO> table, int level) {
		String data = HelpUtil.getText(file, "utf-8");
		data = new ParseHelper(data, "<title>", "</title>").getText("");

		data = HelpUtil.refineLinkPath(data, HelpConf.URL, path);
		data = HelpUtil.refineImgPath(data, HelpConf.URL_IMG, path);
		data = HelpUtil.refineIncludePath(data, path);

		data = new ParseHelper(data, "<code>", "</code>").toString("\n\n", "<p>&nbsp;</p>");

		data = getInclude(table, level, data, true);
		data = getInclude(table, level, data, false);

		return data.trim();
	}

    /**
     * title selects <include> tags, rendered with getContents, or <insert> tags, rendered with
     * getContentsBody.
     */
    private String getInclude(TreeMap<String, HelpVO> table, int level, String data, boolean title) {
        ParseHelper body;
		if (title) {
            body = new ParseHelper(data, "<include>", "</include>");
        } else {
            body = new ParseHelper(data, "<insert>", "</insert>");
		}

		if (body.getKeys().size() == 0) return data;

		Vector<String>keys = body.getKeys();
		Map<String, Object> param = new HashMap<String, Object>();

		for (int i = 0; i < keys.size(); i++) {
			String o = keys.get(i);
			HelpVO ho = table.get(o);
            // add returns false when the key is already being expanded higher up this thread's
            // calls, so in a cycle where A includes B and B includes A, expansion stops at the
            // second A.
            if (ho != null && EXPANDING.get().add(o)) {
                try {
                    if (title) {
                        param.put(o, ho.getContents(table, level + 1));
                    } else {
                        param.put(o, ho.getContentsBody(table, level + 1));
                    }
                } finally {
                    EXPANDING.get().remove(o);
                }
            } else {
                // Unknown keys, and keys already being expanded, keep their tag, so the reference
                // stays visible in the output.
                if (title) {
                    param.put(o, "<include>" + o + "</include>");
                } else {
                    param.put(o, "<insert>" + o + "</insert>");
                }
            }
		}

        data = body.getText(param);
        return data;
	}

	public String getOrginalContents() {
		return HelpUtil.getText(file, "UTF-8");
	}
}
