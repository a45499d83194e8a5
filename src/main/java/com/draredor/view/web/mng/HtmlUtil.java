/*
 * Builds HTML fragments as strings: code lists rendered as select elements, and a TABLE rendered
 * as an HTML table. Each public html* method fills a pair of parallel label and value arrays, from
 * fixed literals, TextTypeDef names or the configured mx table, and passes them to htmlSelect.
 * Labels and cell values are inserted as given, without escaping.
 */
package com.draredor.view.web.mng;

import com.draredor.view.config.Configure;
import com.draredor.view.util.FileConst;

import jennifer.core.TextTypeDef;
import jennifer.lang.TABLE;
import jennifer.util.IntEnumeration;

public class HtmlUtil {
	public static String htmlOtype(int id, String name, byte otype) {
		String[] list = {"system", "business"};
		int[] value = new int[] {1,2};
		
		return htmlSelect(id, name, otype, list, value);
	}
	public static String htmlTextType(int id, String name, byte type) {
		int[] value = TextTypeDef.names.keyArray();
		String[] list = new String[value.length];
		for(int i=0; i<value.length; i++) {
			list[i] = TextTypeDef.names.getName(value[i]);
		}
		
		return htmlSelect(id, name, type, list, value);
	}
	public static String htmlOtype2(int id, String name, byte otype) {
		String[] list = {"service", "sql", "txcall"};
		int[] value = new int[] {3,4,5};
		
		return htmlSelect(id, name, otype, list, value);
	}
	public static String htmlCafType(int id, String name, byte otype) {
		String[] list = {"STOPPED", "START", "END"};
		int[] value = new int[] {0,1,2};
		
		return htmlSelect(id, name, otype, list, value);
	}
	
	public static String htmlEventLevel(int id, String name, byte level) {
		String[] list = {"normal", "warning", "fatal"};
		int[] value = new int[] {1,3,5};
		
		return htmlSelect(id, name, level, list, value);
	}
	
	public static String htmlMxid(int id, String name, int mxid) {
		FileConst mxtable = Configure.getMxConst();

		String[] list = new String[mxtable.size()];
		int[] value = new int[mxtable.size()];
		
		int i = 0;
		IntEnumeration en = mxtable.keys();
		while(en.hasMoreInt()) {
			int key = en.nextInt();
			// If a key has no name, its decimal text is used as the label, so every key still gets
			// an option.
			String nm = mxtable.get(key, Integer.toString(key));
			// Keys are narrowed to short before being stored, so only keys within short range keep
			// their value for the comparison with mxid.
			value[i] =  (short)key;
			list[i]  = nm;
			i++;
		}
		
		return htmlSelect(id, name, mxid, list, value);
	}
	
	/**
	 * list and value must be the same length, with index i pairing a label with its value; a byte
	 * argument widens to int before the comparison, so htmlEventLevel(7, "lv", (byte)3) marks only
	 * the warning option as selected, and if no value matches, no option is marked.
	 */
	private static String htmlSelect(int id, String name, int selectedValue, String[] list, int[] value) {
		StringBuffer sb = new StringBuffer();
		sb.append("<select id=" + id + " name=" + name + ">");
		
		for(int i=0; i<list.length; i++) {
			sb.append("<option value='"+ value[i] + "'  ");
			
			if(value[i] == selectedValue)
				sb.append("selected");
			
			sb.append("> "+ list[i] + "</option>");
		}
		
		sb.append("</select>");
		return sb.toString();
	}
	
	public static String toHtml(TABLE t){
		// A null table yields an empty string rather than an empty table element.
		if(t==null){
			return "";
		}
		StringBuffer html = new StringBuffer();
		html.append("<table><thead><tr>");
		for (int i=0; i<t.getColumnCount(); i++) {
			html.append("<th>").append(t.getHead(i)).append("</th>");
		}
		html.append("</tr> </thead>");

		html.append("<tbody id='table'>");
		// Every row emits getColumnCount() cells, so each row lines up with the header row built
		// above.
		for (int i=0; i<t.size(); i++) {
			html.append("<tr>");
			for (int j=0; j<t.getColumnCount(); j++) {
				html.append("<td>").append(t.get(i, j)).append("</td>");
			}
			html.append("</tr>");
		}
		html.append("</tbody></table>");
		return html.toString();
	}

}
