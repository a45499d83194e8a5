/*
 * Serves license-key endpoints under /license for a chosen data server id, passing listing,
 * saving, removal and applying to LicenseKeyService. The data-server list groups connected servers
 * by ip:port, so the client can see which server ids share one address. Before a save, the agent
 * and server IPs are filled from tokens of the key text when it has enough tokens.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.LicenseKey;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.LicenseKeyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jennifer.util.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/license")
public class LicenseKeyController extends BaseController {
	
	@Autowired
	private LicenseKeyService licenseKeyService;
	
	@Autowired
	private DomainService domainService;

	@RequestMapping(value="/dataserver", params="format=json")
	@ResponseBody
	public LinkedHashMap<String, Map<String, Object>> getDataServerList() {
		// LinkedHashMap keeps addresses in the order they first appear in connectedList. Each
		// value holds parallel lists: sids and names at the same index come from the same
		// DataServer, e.g. two servers at one address with sids 1 and 2 give one entry with sids
		// [1, 2].
		LinkedHashMap<String, Map<String, Object>> result = new LinkedHashMap<>();
		DataServer[] dataServers = domainService.connectedList();

		for (DataServer ds : dataServers) {
			String key = ds.getIp() + ":" + ds.getPort();
			
			if(!result.containsKey(key)) {
				Map<String, Object> data = new HashMap<String, Object>();
				List<Short> sids = new ArrayList<Short>();
				List<String> names = new ArrayList<String>();
				
				sids.add(ds.getSid());
				names.add(ds.getShortName());
				
				data.put("sids", sids);
				data.put("names", names);
				result.put(key, data);
			} else {
				Map<String, Object> data = result.get(key);
				// These unchecked casts hold because only the branch above creates these maps,
				// always with these list types.
				List<Short> sids = (List<Short>) data.get("sids");
				List<String> names = (List<String>) data.get("names");
				
				sids.add(ds.getSid());
				names.add(ds.getShortName());
			}
			
		}
		
		return result;
	}
		
	@RequestMapping(value="/list", params="format=json")	
	@ResponseBody
	public List<LicenseKey> list (@RequestParam short sid) throws DataServerException {
		return new ViewFormatHelper().formatLicenseKeyToList(licenseKeyService.list(sid));
	}
	
	/**
	 * 라이센스 등록시 에이전트/서버의 ip 자동설정 -> ip가 받는 형태의 key인 경우에만 사용
	 */
	@RequestMapping (value="/save")
	@ResponseBody
	public boolean save (@RequestParam short sid, @ModelAttribute LicenseKey licenseKey) throws DataServerException {
		// The key is split by StringUtils.token with delimiters space and slash. With six tokens
		// t0 to t5, the agent IP becomes t3 and the server IP t5; with five or fewer, or a null
		// array, the IPs keep what the bound form supplied.
		String[] arry = StringUtils.token(licenseKey.getKey(), " /");
		if(arry != null && arry.length > 5) {
			licenseKey.setAgentIp(arry[3]);
			licenseKey.setServerIp(arry[5]);
		}
		return licenseKeyService.save(sid, licenseKey);
	}
	
	@RequestMapping("remove")
	@ResponseBody
	public boolean remove(@RequestParam short sid, @RequestParam String file) throws DataServerException {
		return licenseKeyService.remove(sid,file);
	}
	
	@RequestMapping("apply")
	@ResponseBody
	public boolean apply(@RequestParam short sid) throws DataServerException {
		return licenseKeyService.apply(sid);
	}
}
