/*
 * Spring MVC endpoints under /event ask EventService to recover events for a set of instances in
 * one domain, for several domains given as JSON, or for a single event key. The instance endpoints
 * turn sid and oids into OType/oid pairs through the inherited getOTypeOidPairViewDataList. An
 * empty oid list is replaced by the oid list that InstanceCacheManager returns for that domain.
 */
package com.draredor.view.web;

import com.google.common.primitives.Ints;
import com.draredor.view.cache.target.InstanceCacheManager;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.perf.EventService;

import java.util.Iterator;

import jennifer.core.OTypeDef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/event")
public class EventController extends BaseController {
	@Autowired private EventService eventService;
	
	@RequestMapping(value = "/recovery/instance", method = RequestMethod.POST)
	public @ResponseBody void recoveryEventsByInstance(
			@RequestParam short sid,
			@RequestParam int[] oids) throws DataServerException, JSONException {
		if (oids.length == 0) { //Instance All 이면 오브젝트 목록을 가져와서 넘긴다.
			oids = Ints.toArray(InstanceCacheManager.getOidList(sid, 104));
		}
		this.eventService.recoveryEventsByInstance(sid,
				this.getOTypeOidPairViewDataList(OTypeDef.system, oids));
	}
	
	@RequestMapping(value = "/recovery/all", method = RequestMethod.POST)
	public @ResponseBody void recoveryEventAllDatas(
			@RequestParam String domainJson,
			@RequestParam(required = false, defaultValue = "false") boolean isBiz) throws DataServerException, JSONException {
		// domainJson maps each domain id, written as a string key, to an array of oids, for
		// example {"3":[10,11],"5":[]}. A non-numeric key makes Short.parseShort throw
		// NumberFormatException, and because domains are processed one by one, domains handled
		// before a failure stay recovered.
		JSONObject json = new JSONObject(domainJson);
		Iterator<?> itr = json.keys();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			JSONArray values = json.getJSONArray(key);
			short sid = Short.parseShort(key);
			
			int[] oids = null;
			if (values.length() == 0) { //Instance All 이면 오브젝트 목록을 가져와서 넘긴다.
				oids = Ints.toArray(InstanceCacheManager.getOidList(sid, 104));
			} else {
				oids = new int[values.length()];
				for (int i = 0; i < values.length(); i++) {
					oids[i] = values.getInt(i);
				}
			}
			
			// isBiz selects the business OType for every domain in the request; otherwise the
			// system OType is used, as in the per-instance endpoint.
			this.eventService.recoveryEventsByInstance(sid,
					this.getOTypeOidPairViewDataList((isBiz) ? OTypeDef.business : OTypeDef.system, oids));
		}
	}
	
	@RequestMapping(value = "/recovery/keys", method = RequestMethod.POST)
	public @ResponseBody void recoveryEventsByKeys(
			@RequestParam short sid,
			@RequestParam byte otype,
			@RequestParam int oid,
			@RequestParam String key) throws DataServerException, JSONException {
		// key arrives as text and is parsed to a long, so a non-numeric value throws
		// NumberFormatException before the service is called.
		this.eventService.recoveryEventsByKeys(sid, otype, oid, Long.parseLong(key));
	}
}
