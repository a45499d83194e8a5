/*
 * Serves help pages by choosing a RequestHandler and letting it write HTML straight into the
 * response stream. The main endpoint picks a handler by parameter: key wins over img, and the list
 * is the fallback. reload has HelpManager load again before rendering the list, and search hands
 * the query to the search handler.
 */
package com.draredor.view.web;

import com.draredor.view.help.HelpManager;
import com.draredor.view.help.http.ImgHandler;
import com.draredor.view.help.http.ListHandler;
import com.draredor.view.help.http.RequestHandler;
import com.draredor.view.help.http.SearchHander;
import com.draredor.view.help.http.TextHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class HelpController extends BaseController {


	@RequestMapping(value = "/help", method = RequestMethod.GET)
	public void list(@RequestParam(required = false) String key, 
			@RequestParam(required = false) String img, 
			@RequestParam(required = false) String lang,
			HttpSession session, 
			HttpServletResponse response,
			ModelMap model) throws IOException {
		RequestHandler handler = null;
		String param = null;
		// e.g. a request with both key and img renders text for key; with neither, the list is
		// rendered for lang, which may be null.
		if (key != null) {
			handler = new TextHandler();
			param = key;
		} else if (img != null) {
			handler = new ImgHandler();
			param = img;
		} else {
			handler = new ListHandler();
			param = lang;
		}
		// The content type is set before the output stream is handed over, since headers must come
		// before the body is written.
		response.setContentType("text/html; charset=UTF-8");
		handler.setOutput(response.getOutputStream());
		handler.process(param);
	}	
	
	@RequestMapping(value = "/help/reload", method = RequestMethod.GET)
	public void reload(HttpSession session, 
			HttpServletResponse response,
			ModelMap model) throws IOException {
		// Loading runs before rendering, so the list is built after the reload.
		HelpManager.load(true);
		RequestHandler handler = new ListHandler();
		response.setContentType("text/html; charset=UTF-8");	
		handler.setOutput(response.getOutputStream());
		handler.process(null);
	}	
	
	@RequestMapping(value = "/help/search", method = RequestMethod.GET)
	public void search(@RequestParam(required = false) String key, 
			HttpSession session, 
			HttpServletResponse response,
			ModelMap model) throws IOException {
		RequestHandler handler = new SearchHander();
		response.setContentType("text/html; charset=UTF-8");	
		handler.setOutput(response.getOutputStream());
		handler.process(key);
	}		
}
