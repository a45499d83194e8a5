/*
 * Serves a help image by resolving the query as a path under the current language's help
 * directory, then under the default language's if that file is missing, and writes its bytes to
 * the response.
 */
package com.draredor.view.help.http;

import com.draredor.view.help.HelpConf;
import com.draredor.view.help.HelpUtil;
import com.draredor.view.help.HelpVO;

import java.io.File;
import java.io.IOException;

public class ImgHandler extends RequestHandler {

	public void process(String query) throws IOException {
		File img = resolve(HelpConf.getLang(), query);
		// A null result means the path escaped its directory, and a missing file also triggers the
		// default-language attempt.
		if( img == null || img.exists() == false ){
			img = resolve(HelpConf.getDefaultLang(), query);
		}
		// Only the default-language result is checked for null here.
		if( img == null ){
			return;
		}
		byte [] b = HelpUtil.getBytes ( img );
		if( b != null ){
			out.write(b);
		}
	}

	private static File resolve(String lang, String query) throws IOException {
		File dir = new File(HelpConf.getHelpRoot()+"/"+lang);
		File file = new File(HelpConf.getHelpRoot()+"/"+lang+"/"+query);
		// Both checks must pass: the language directory must sit under the help root, and the file
		// must sit under that language directory.
		if( !isInside(new File(HelpConf.getHelpRoot()+"/"), dir) || !isInside(dir, file) ){
			return null;
		}
		return file;
	}

	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling sharing a prefix from matching, e.g. base
		// "/help/en" would otherwise accept "/help/english/x".
		if( !base.endsWith(File.separator) ){
			base = base + File.separator;
		}
		return path.startsWith(base);
	}

	public HelpVO find(String query) throws IOException {
		return null;
	}

}
