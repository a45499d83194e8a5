/*
 * Declares the /delta/pointList endpoint in two forms: one for page rendering and one returning
 * JSON when format=json is present. Both handlers throw a RuntimeException on every call, so each
 * request to this path fails.
 */
package com.draredor.view.web;

import com.draredor.view.service.perf.DeltaViewService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/delta")
public class DeltaViewController extends BaseController {

	@Autowired
	private DeltaViewService deltaViewService;

	@RequestMapping(value = "/pointList", method = { RequestMethod.GET, RequestMethod.POST })
	public String pointList(@RequestParam short sid, @RequestParam long[] txids, @RequestParam long stime,
			@RequestParam long etime, ModelMap model) {

		throw new RuntimeException("Not implemented");
	}

	/**
	 * Spring chooses this mapping over the one above when the request carries format=json, because
	 * its params condition makes it more specific.
	 */
	@RequestMapping(value = "/pointList", params = "format=json", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Map<String, Object> pointList(@RequestParam short sid, @RequestParam long[] txids, @RequestParam long stime,
			@RequestParam long etime) {

		throw new RuntimeException("Not implemented");
	}
}
