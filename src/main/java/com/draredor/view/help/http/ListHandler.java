/*
 * Renders an HTML page with one link per help key of the current language, and can first switch
 * that language.
 */
package com.draredor.view.help.http;

import com.draredor.view.help.HelpConf;
import com.draredor.view.help.HelpManager;
import com.draredor.view.help.HelpVO;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

public class ListHandler extends RequestHandler {

	public void process(String query) throws IOException {

		// The query counts as a language code only when hoTable has a table for it; otherwise the
		// current language is left unchanged.
		if (query != null && HelpManager.hoTable.get(query) != null) {
			HelpConf.setLang(query);
		}

		startHtml("LIST");
		out.println("<h1>" + HelpConf.getLang() + "</h1>\n");

		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf
				.getLang());
		// TreeMap keys come out sorted, so the links appear in key order.
		Vector<String> list = new Vector<String>(table.keySet());

		for (int i = 0; i < list.size(); i++) {
			out.println(" <a href='" + HelpConf.URL + list.get(i) + "'>"
					+ list.get(i) + "</a><br>");
		}
		endHtml();
	}

	public HelpVO find(String query) throws IOException {
		return null;
	}

}
