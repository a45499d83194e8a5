/*
 * Accepts a log line posted from the browser, writes it at error level through a logger named
 * after this controller's fixed class name, and always answers true.
 */
package com.draredor.view.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/front")
public class FrontScriptController extends BaseController {
	@RequestMapping("/save")
	public @ResponseBody
	boolean saveFrontScript(@RequestParam String log) {		
		Logger logger = LoggerFactory.getLogger(getCallersClassName());
		logger.error(log);
		return true;
	}

	private String getCallersClassName() {
		return "com.draredor.view.web.FrontScriptController";
	}
}
