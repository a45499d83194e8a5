/*
 * Text helpers for help pages: rewrite <link>, <img> and <include> markup so relative paths
 * resolve against a topic's directory, normalize absolute paths, and read or close files quietly,
 * turning every failure into null.
 */
package com.draredor.view.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jennifer.util.FileUtil;

public class HelpUtil {
	
	/**
	 * Both delimiters are searched from the start of data, so "[a]" with "[" and "]" gives "a",
	 * while an end that is missing or comes before the start gives "".
	 */
	public static String getValue(String data, String start, String end) {
		int sx = data.indexOf(start);
		int ex = data.indexOf(end);
	
		if (sx < 0 || ex <= sx) {
			return "";
		} else {
			return data.substring(sx + start.length(), ex);
		}
	}
	
	/**
	 * Each <link>target|label</link> becomes an anchor to url plus the resolved target; keying the
	 * map by link text lets repeated links share one entry.
	 */
	public static String refineLinkPath(String data, String url, String rootPath) {

		ParseHelper p = new ParseHelper(data, "<link>", "</link>");
		Vector<String> keys = p.getKeys();

		Map<String, Object> map = new HashMap<String, Object>();
		for (String link: keys) {
			map.put(link, conv(link, url, rootPath));
		}

		return p.getText(map);
	}

	/**
	 * Relative include targets are resolved against rootPath and absolute ones are kept; the tag
	 * is written back around the result so HelpVO can expand it later.
	 */
	public static String refineIncludePath(String data, String rootPath) {

		ParseHelper p = new ParseHelper(data, "<include>", "</include>");
		Vector<String> keys = p.getKeys();

		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keys.size(); i++) {
			String link = keys.get(i);
			String value = link;
			if (!link.startsWith("/")) {
				value = getCanonicalPath(rootPath + link);
			} 
			map.put(link, "<include>" + value + "</include>");
		}
		return p.getText(map);
	}

	/**
	 * With "a/b | Label", url "/help?key=" and rootPath "/java/", the result is <a
	 * href='/help?key=/java/a/b'>Label</a>. A "|" at position 0 is not treated as a separator, and
	 * a link without one is its own label.
	 */
	private static String conv(String link, String url, String rootPath) {
		String link1 = null;
		String link2 = null;

		int x = link.indexOf("|");
		if (x > 0) {
			link1 = link.substring(0, x).trim();
			link2 = link.substring(x + 1).trim();
		} else {
			link1 = link;
			link2 = link;
		}

		if (!link1.startsWith("/")) {
			link1 = HelpUtil.getCanonicalPath(rootPath + link1);
		} 

		return "<a href='" + url + link1 + "'>" + link2 + "</a>";
	}

	/**
	 * The key is everything between "<img" and ">", so for src="a.png" orgpath is a.png plus its
	 * closing quote, and that quote then closes the rebuilt src attribute; any attributes after
	 * src stay in orgpath.
	 */
	private static String convImg(String link, String url, String rootPath) {
		int x = link.indexOf("src=\"");
		if (x < 0) return "<img " + link + " >";
		
		String orgpath = link.substring(x + "src=\"".length()).trim();
		if (!orgpath.startsWith("/")) {
			orgpath = HelpUtil.getCanonicalPath(rootPath + orgpath);
		}
		return "<img src=\"" + url + orgpath + ">";
	}

	/**
	 * Only absolute paths are normalized, with "." and ".." resolved against the real filesystem,
	 * so "/java/x/../y" becomes "/java/y". Backslashes become slashes, and everything up to the
	 * first colon, such as a drive letter, is dropped. On IOException the input comes back
	 * unchanged.
	 */
	private static String getCanonicalPath(String path) {
		if (path.startsWith("/")) {
			try {
				String ss = new File(path).getCanonicalPath().replace('\\', '/');
				if (ss.indexOf(":") <= 0) return ss;
				return ss.substring(ss.indexOf(":") + 1);
			} catch (IOException e) {
				return path;
			}
		} 
		return path;
	}

	public static String refineImgPath(String data, String url, String path) {

		ParseHelper parse = new ParseHelper(data, "<img", ">");

		Vector<String> keys = parse.getKeys();
		Map<String, Object> map = new HashMap<String, Object>();

		for (String link: keys) {
			map.put(link, convImg(link, url, path));
		}

		return parse.getText(map);
	}

	/**
	 * Close errors are ignored; null is returned so a caller can close a stream and clear its
	 * variable in one assignment.
	 */
	public static InputStream close(InputStream in) {
		try {
			if (in != null) {
				in.close(); 
			}
		} catch (Exception x) {
		}
		return null;
	}
	public static OutputStream close(OutputStream out) {
		try {
			if (out != null) {
				out.close(); 
			}
		} catch (Exception x) {
		}
		return null;
	}

	/**
	 * Reads the whole file and decodes it with enc. Any failure, including an unknown encoding,
	 * gives null, and the stream is closed either way.
	 */
	public static String getText(File file, String enc) {
		java.io.FileInputStream in = null;

		try {
			in = new FileInputStream(file);
			byte files[] = FileUtil.readAll(in);
			return new String(files, enc);
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static byte[] getBytes(File file) {
		java.io.FileInputStream in = null;

		try {
			in = new FileInputStream(file);
			return FileUtil.readAll(in);
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}
}
