/*
 * Renders a search results page by scanning every help entry of the current language in sorted key
 * order. For each entry whose original contents contain the query, it prints a link to the entry
 * followed by the first matching line, with the query highlighted.
 */
package com.draredor.view.help.http;

import com.draredor.view.help.HelpConf;
import com.draredor.view.help.HelpManager;
import com.draredor.view.help.HelpVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.TreeMap;
import java.util.Vector;

public class SearchHander extends RequestHandler {

	public void process(String query) throws IOException {

		startHtml("Search");
		out.println("<h1>" + HelpConf.getLang() + "</h1>\n");

		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf
				.getLang());
		Vector<String> list = new Vector<String>(table.keySet());

		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			String cont = table.get(key).getOrginalContents();
			String line = getContLine(cont, query);
			if (line != null) {
				// toHttp runs before the highlight tags are inserted, so those tags are not
				// transformed by it; to8859 runs last on the finished line.
				line = toHttp(line);
				// String.replace highlights every occurrence on the line, not just the first.
				line = line.replace(query, "<font color=red>" + query
						+ "</font>");
				line = to8859(line);
				out.println("<a href='" + HelpConf.URL + key + "'>" + key
						+ "</a> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + line
						+ "<br>");
			}
		}
		endHtml();
	}

	// Returns the first trimmed line containing the query, or null if none matches
	private String getContLine(String cont, String query) {
		String ln = null;
		try {
			BufferedReader r = new BufferedReader(new StringReader(cont));
			while ((ln = r.readLine()) != null) {
				// The match is case-sensitive, and an empty query matches the first line; any
				// exception while reading ends the scan and yields null.
				if (ln.indexOf(query) >= 0) {
					return ln.trim();
				}
			}
		} catch (Exception e) {
		}
		return null;

	}

	public HelpVO find(String query) throws IOException {
		return null;
	}

}
