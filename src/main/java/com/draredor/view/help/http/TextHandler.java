/*
 * Renders one help entry as an HTML page, looking its key up in the current language table and
 * then the default language table.
 */
package com.draredor.view.help.http;

import com.draredor.view.help.HelpConf;
import com.draredor.view.help.HelpManager;
import com.draredor.view.help.HelpVO;

import java.io.IOException;
import java.util.TreeMap;

public class TextHandler extends RequestHandler {

	/**
	 * Picks the key suffix: 1 uses the query as given, 2 appends ".net", 3 appends ".php"; any
	 * other value leaves the key null.
	 */
	private byte type = 1;

	public TextHandler() {
		this.type = 1;
	}

	public TextHandler(byte type) {
		this.type = type;
	}

	public void process(String query) throws IOException {

		String queryTypeCheck = null;
		 if(type == 1){
			 queryTypeCheck = query;
		 }else if(type == 2){
			 queryTypeCheck = query+".net";
		 }else if(type == 3){
			 queryTypeCheck = query+".php";
		 }
		 startHtml( queryTypeCheck );
		 HelpVO ho = find(queryTypeCheck);
		if( ho != null ){
			TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
			// The current-language table is passed to getHttpText even when the entry itself came
			// from the default-language table.
			out.println( ho.getHttpText(table) );
		}
		endHtml();
	}

	/**
	 * Renders the query key exactly as given, without the suffix chosen by type.
	 */
	public void process(String query, boolean exclude) throws IOException {
		
		startHtml( query );
		HelpVO ho = find(query);
		if( ho != null ){
			TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
			out.println( ho.getHttpText(table) );
		}
		endHtml();
	}

	/**
	 * The first hit wins, so a key in both languages always resolves to the current language's
	 * entry.
	 */
	public HelpVO find(String query) {
		
		TreeMap<String, HelpVO> table = HelpManager.hoTable.get(HelpConf.getLang());
		if (table != null) {
			HelpVO ho = table.get(query);
			if (ho != null)
				return ho;
		}

		// Reached when the current language has no table or no entry for the key.
		table = HelpManager.hoTable.get(HelpConf.getDefaultLang());
		if (table != null) {
			HelpVO ho = table.get(query);
			if (ho != null)
				return ho;
		}
		return null;
	}

}
