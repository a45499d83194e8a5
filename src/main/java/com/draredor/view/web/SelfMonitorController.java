/*
 * Serves the text built by MonitorRepresentation.toLog() as an HTML response at
 * /selfmonitor/stats, with no parameters and no state of its own.
 */
package com.draredor.view.web;

import com.draredor.view.selfmonitor.MonitorRepresentation;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/selfmonitor")
public class SelfMonitorController extends BaseController {
	@RequestMapping(value = "/stats", produces = "text/html")
	@ResponseBody
	public String showStats(){
		return MonitorRepresentation.toLog();
	}
}
