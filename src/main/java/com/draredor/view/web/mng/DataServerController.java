/*
 * Exposes data server maintenance under /mng/dataserver as JSON endpoints that pass the sid and
 * request parameters on to DataServerService: backup and restore status, listings, sizes,
 * deletion, backup options, dump text, GC and status messages. Several listings come in key/data
 * pairs: the key endpoint returns a String, and the data endpoint takes a key parameter for the
 * same sid and passes it to the service unchanged. Numeric type codes choose which service call
 * runs, and an unknown code returns false without calling the service. The status endpoint walks
 * the data servers that DomainService reports as connected.
 */
package com.draredor.view.web.mng;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.DataServerService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/mng/dataserver")
public class DataServerController {
	@Autowired
	private DataServerService	dsService;
	@Autowired
	private DomainService domainService;

	@RequestMapping(value="/backup/list/status", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Map<String, Object>> getKeyForDataBackupStatus(@RequestParam short sid,  @RequestParam long stime, @RequestParam long etime) throws DataServerException, ParseException {
		// Both millisecond bounds are reduced to yyyyMMdd day strings in the JVM's default time
		// zone, so any two instants on the same local day give the same string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String sdate = sdf.format(new Date(stime));
		String edate = sdf.format(new Date(etime));
		return dsService.getBackupAndRestoreStatus(sid, sdate, edate);
	}
	
	@RequestMapping(value="/backup/list/key", params="format=json",method=RequestMethod.GET)
	@ResponseBody
	public String getKeyForDataBackupList(@RequestParam short sid,  @RequestParam long stime, @RequestParam long etime) throws DataServerException{
		// Here stime and etime reach the service as raw millisecond longs, unlike the status
		// endpoint, which first turns them into day strings.
		return dsService.getKeyForDataBackupList(sid, stime, etime);
	}
	
	@RequestMapping(value="/backup/list/data", params="format=json",method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getDataBackupInfo(@RequestParam short sid, @RequestParam String key) throws DataServerException{
		return dsService.getDataBackupList(sid, key);
	}
	
	@RequestMapping(value="/backup/size/key", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public String getKeyForTotalSize(@RequestParam short sid) throws DataServerException {
		return dsService.getKeyForTotalSize(sid);
	}
	
	@RequestMapping(value="/backup/size/data", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getTotalSize(@RequestParam short sid, @RequestParam String key) throws DataServerException {
		return dsService.getTotalSize(sid, key);
	}
	
	@RequestMapping(value="/backup/delete", method=RequestMethod.POST)
	@ResponseBody																			// 0 : realtime, 1 : statistic, 2 : backup
	public boolean deleteDataBackup(@RequestParam short sid, @RequestParam String date, @RequestParam short type) throws DataServerException {
		boolean result = false;
		
		// Type 0 deletes realtime data, 1 deletes statistic data and 2 deletes the backup file for
		// the given date; any other type deletes nothing and returns false.
		if(type == 0){
			result = dsService.deleteRealtimeData(sid, date);
		}else if(type == 1){
			result = dsService.deleteStatisticData(sid, date);
		}else if(type == 2){
			result = dsService.deleteBackupFile(sid, date);
		}
		
		return result;
	}
	
	@RequestMapping(value="/backup/request", method=RequestMethod.POST)
	@ResponseBody																		// 0 backup, 1 : restore
	public boolean actionDataBackup(@RequestParam short sid, @RequestParam String date, @RequestParam short type) throws DataServerException {
		boolean result = false;
		
		// Type 0 requests a backup and 1 requests a restore; any other value returns false without
		// contacting the service.
		if(type == 0){
			result = dsService.requestBackup(sid, date);
		}else if(type == 1){
			result = dsService.requestRestore(sid, date);
		}
		
		return result;
	}
	
	@RequestMapping(value="/backup/cancel", method=RequestMethod.POST)
	@ResponseBody																					// 0 backup, 1 : restore
	public boolean cancelDataBackup(@RequestParam short sid, @RequestParam String date, @RequestParam short type) throws DataServerException {
		boolean result = false;
		
		// Uses the same codes as the request endpoint: 0 cancels a backup and 1 cancels a restore;
		// other values return false.
		if(type == 0){
			result = dsService.cancelBackup(sid, date);
		}else if(type == 1){
			result = dsService.cancelRestore(sid, date);
		}
		
		return result;
	}
	
	@RequestMapping(value="/backup/options/get", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getDataBackupOptions(@RequestParam short sid) throws DataServerException {
		// The service's map is extended in place with the two DB paths, so it must be mutable; the
		// back_db_path and db_path keys replace any entries of the same name.
		Map<String, Object> result = dsService.getDataBackupOptions(sid);
		result.put("back_db_path", dsService.getBackupDBPath(sid));
		result.put("db_path", dsService.getDBPath(sid));
		
		return result;
	}
	
	@RequestMapping(value="/backup/options/set", method=RequestMethod.POST)
	@ResponseBody
	public boolean setDataBackupOptions(@RequestParam short sid, @RequestParam int rDayCount, @RequestParam int sDayCount
			, @RequestParam boolean isAutoBackup, @RequestParam long afterTime) throws DataServerException {
		
		// rDayCount, sDayCount, isAutoBackup and afterTime are passed unchecked, so any range
		// rules are left to the service.
		return dsService.setDataBackupOptions(sid, rDayCount, sDayCount, isAutoBackup, afterTime);
	}
	
	@RequestMapping(value="/dump", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public String getDataServerDump(@RequestParam short sid) throws DataServerException {		
		return dsService.getDataServerDump(sid);
	}
	
	@RequestMapping(value="/gc", method=RequestMethod.POST)
	@ResponseBody
	public boolean gcDataServer(@RequestParam short sid) throws DataServerException {
		return dsService.gcDataServer(sid);
	}
	
	@RequestMapping(value = "/status", method = RequestMethod.GET)
	@ResponseBody
	public List<Map<String, Object>> getDataServerStatusMessages() throws DataServerException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// One map is built per connected data server, holding its sid, its short name and the
		// messages from a separate service call; an exception on any server ends the request with
		// no partial list.
		DataServer[] domains = domainService.connectedList();
		
		for (int i = 0; i < domains.length; i++) {
			Map<String, Object> info = new HashMap<String, Object>(); 
			
			info.put("sid", domains[i].getSid());
			info.put("name", domains[i].getShortName());
			info.put("messages", dsService.getDataServerStatusMessages(domains[i].getSid()));
			result.add(info);
		}
		
		return result;
	}
	
}
