/*
 * Spring controller under /self/db whose read handler throws on every call. The two public helpers
 * resolve data server ids from Configure: getSystemDomains lists the sid of each configured data
 * server in configuration order, and getDefaultSystemDomain falls back on that list.
 */
package com.draredor.view.web.mng;

import com.draredor.view.config.Configure;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.self.SelfMonDBService;

import java.util.ArrayList;
import java.util.List;

import jennifer.util.Cast;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/self/db")
public class SelfMonDBController {
	@Autowired
	SelfMonDBService dba;

	@RequestMapping("/read")
	public String dbaSearch(
			@RequestParam(required=false, defaultValue="0") short sid, @RequestParam(required=true, defaultValue="0") String dbname,
			@RequestParam(required=false, defaultValue="0") int startDate, @RequestParam(required=false, defaultValue="0") String startTime,
			@RequestParam(required=false, defaultValue="0") int endDate, @RequestParam(required=false, defaultValue="0") String endTime,
			@RequestParam(required=false, defaultValue="100") int recordLimit,
			ModelMap model, WebRequest request) {
		
		throw new RuntimeException("Not implemented");
	}
		
	public List<Short> getSystemDomains() {
		List<Short> list = new ArrayList<Short>();
		for (DataServer dataServer : Configure.getDataServer()) {
			list.add(dataServer.getSid());
		}
		return list;
	}

	public short getDefaultSystemDomain(WebRequest request) {
		short sid = 0;
		if (request != null) {
			// The request's sid parameter is converted with Cast; a null request leaves sid at 0.
			sid = new Cast(request.getParameter("sid")).cshort();
		}
		// A sid of 0 is replaced by the first configured data server's sid; if none are
		// configured, the result stays 0.
		if (sid == 0) {
			List<Short> list = getSystemDomains();
			if (list.size() != 0) {
				sid = list.get(0);
			}
		}
		return sid;
	}

}
