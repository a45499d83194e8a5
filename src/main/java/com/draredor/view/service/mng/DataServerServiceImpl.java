/*
 * Turns each data-server management action (config, backup and restore, data deletion, upgrade,
 * dumps, logs, paths) into a CommandRequest built from two numeric codes plus a payload. Each
 * request goes to the server chosen by sid with a 30000 timeout, and the reply is converted into
 * plain Java values or maps for the view layer. Two wire styles coexist: callResponsePacket
 * carries TMAP/TLIST/TYPE payloads read through PacketUtil, and call carries objects encoded and
 * decoded by ViewDataSerializer. The paged queries take two steps: one call returns a String key,
 * then a second call sends that key and returns a PartialResponseBySession, whose hasNext and
 * progress are handed on so the caller can ask again. No method catches DataServerException, so it
 * always reaches the caller unchanged.
 */
package com.draredor.view.service.mng;

import com.draredor.data.command.DataManagingSetting;
import com.draredor.data.mng.DatabaseJobStatus;
import com.draredor.data.viewdata.DailyDataStatusViewData;
import com.draredor.data.viewdata.DataServerEnvironmentVariableViewData;
import com.draredor.data.viewdata.DataServerLogContentsViewData;
import com.draredor.data.viewdata.DataServerLogExcludeContentsViewData;
import com.draredor.data.viewdata.PartialResponseBySession;
import com.draredor.data.viewdata.TimeRangeViewData;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.DailyDataProcessingStatusDef;
import jennifer.lang.LONG;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.LONG_STRING;
import jennifer.lang.LONG_STRINGS;
import jennifer.lang.STRING;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.springframework.stereotype.Service;

@Service
public class DataServerServiceImpl implements DataServerService {
	
	
	@Override
	public byte[] getConfig(short sid) throws DataServerException{
		// Sends an empty payload; only a LONG_BYTES reply yields bytes, and any other payload type
		// gives null rather than an exception.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 10, new byte[]{});
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		TYPE t = PacketUtil.getDataAsTYPE(res);
		if (t instanceof LONG_BYTES){
			return ((LONG_BYTES) t).value;
		}
		return null;
	}
	
	@Override
	public void setConfig(short sid, byte[] data) throws DataServerException{
		// The data is wrapped in LONG_BYTES, the same type getConfig unpacks. The reply is
		// ignored, so a normal return only means no DataServerException was thrown.
		LONG_BYTES bytes = new LONG_BYTES(data);
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 20, bytes.toBytes());
		DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
	}
	
	@Override
	public long getDataBackupSize(short sid) throws DataServerException{
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 49, new byte[]{});
		DeprecatedResponsePacket totalRes = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		TYPE size = PacketUtil.getDataAsTYPE(totalRes);
		// The payload is cast without a check, so a reply that is not LONG throws
		// ClassCastException instead of returning a default.
		return ((LONG) size).value;
	}
	

	@Override
	public List<Map<String, Object>> getDataBackupList(short sid, String sdate, String edate) throws DataServerException{
		// sdate and edate are sent as STRING entries of a TMAP. Each element of the returned TLIST
		// is cast to TMAP and flattened with toMap, so a non-map element throws ClassCastException
		// and an empty TLIST gives an empty list.
		TMAP listParams = new TMAP();
		listParams.put("sdate", new STRING(sdate));
		listParams.put("edate", new STRING(edate));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 50, listParams.toBytes());
		DeprecatedResponsePacket listRes = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		TLIST tmpList = PacketUtil.getDataAsTLIST(listRes);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for(int i=0; i<tmpList.size(); i++){
			Map<String, Object> row = ((TMAP)tmpList.get(i)).toMap();
			list.add(row);
		}
		return list;
	}
	
	@Override
	public Map<String, Object> getTotalSize(short sid, String key) throws DataServerException{
		Map<String, Object> result = new HashMap<String, Object>();
		// Second step of the total-size query: the key is marshalled as the whole payload. The
		// decoded PartialResponseBySession is split into hasNext, progress and the partial Long,
		// which is stored under size.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 124, ViewDataSerializer.marshall(key));
		CommandResponse commandResponse = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		@SuppressWarnings("unchecked")
		PartialResponseBySession<Long> data = (PartialResponseBySession<Long>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("size", data.partialData);
		return result;
	}
	
	@Override
	public String getKeyForTotalSize(short sid) throws DataServerException{
		// First step of the total-size query: sends sid boxed as a Short and returns the decoded
		// String key, the kind of value getTotalSize sends.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 123, ViewDataSerializer.marshall(new Short(sid)));
		CommandResponse commandResponse = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
	}
	
	@Override
	public Map<String, Object> getDataBackupList(short sid, String key) throws DataServerException{
		Map<String, Object> result = new HashMap<String, Object>();
		// Paged counterpart of the TMAP-based overload. The key is the whole payload, and each
		// DailyDataStatusViewData in the current chunk becomes one map.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 122, ViewDataSerializer.marshall(key));
		CommandResponse commandResponse = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		@SuppressWarnings("unchecked")
		PartialResponseBySession<List<DailyDataStatusViewData>> data = (PartialResponseBySession<List<DailyDataStatusViewData>>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
		List<Map<String, Object>> newList = new ArrayList<Map<String, Object>>();
		for(DailyDataStatusViewData obj : data.partialData){
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("backupSizeOrZero", obj.backupSizeOrZero);
			row.put("status", obj.status);
			row.put("statisticDataSizeOrZero", obj.statisticDataSizeOrZero);
			row.put("date", obj.date);
			row.put("restored", obj.restored);
			// The map key spells realtime in lower case although the field is
			// realTimeDataSizeOrZero, so callers must read realtimeDataSizeOrZero.
			row.put("realtimeDataSizeOrZero", obj.realTimeDataSizeOrZero);
			newList.add(row);
		}
		result.put("hasNext", data.hasNext);
		result.put("progress", data.progress);
		result.put("list", newList);
		return result;
	}
	
	@Override
	public String getKeyForDataBackupList(short sid, long stime, long etime) throws DataServerException{
		// stime and etime travel as a TimeRangeViewData; the returned String is the key that the
		// key-taking getDataBackupList overload sends.
		TimeRangeViewData params = new TimeRangeViewData(stime, etime);
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 121, ViewDataSerializer.marshall(params));
		CommandResponse commandResponse = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(commandResponse));
	}
	
	@Override
	public boolean setDataBackupOptions(short sid, int rDayCount, int sDayCount, boolean isAutoBackup, long afterTime) throws DataServerException{
		// DataManagingSetting receives sDayCount before rDayCount, the reverse of this method's
		// parameter order, so any change must follow that constructor's order. The reply is not
		// read, and the method returns true whenever no exception is thrown.
		byte[] param = ViewDataSerializer.marshall(
				new DataManagingSetting(
						sDayCount, 
						rDayCount, 
						isAutoBackup, 
						afterTime));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 48, param);
		DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		return true;
	}
	
	@Override
	public Map<String, Object> getDataBackupOptions(short sid) throws DataServerException{
		Map<String, Object> result = new HashMap<String, Object>();
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 47, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		// The body is decoded straight from nullableBody rather than through
		// CommandResponseUtil.getDataAsBytes, and its fields are read without a null check.
		DataManagingSetting s = (DataManagingSetting) ViewDataSerializer.unmarshall(res.nullableBody);
		int rDayCount = s.keepingDayCountForRealtimeData;
		int sDayCount = s.keepingDayCountForStatisticData;
		long afterTime = s.autoBackupTimeOffsetFromDayStart;
		// A stored 0 is treated as unset and replaced by a default: 30 realtime days, 365
		// statistic days, and an afterTime of 10 * 60 * 1000 = 600000. As a result, 0 never
		// reaches the caller for these three values.
		result.put("rDayCount", rDayCount == 0 ? 30 : rDayCount);
		result.put("sDayCount", sDayCount == 0 ? 365 : sDayCount);
		result.put("isAutoBackup", s.autoBackup);
		result.put("afterTime", afterTime == 0 ? 10 * 60 * 1000L : afterTime);
		return result;
	}

	@Override
	public boolean deleteRealtimeData(short sid, String date) throws DataServerException{
		// The three delete methods build the same single-entry TMAP and differ only in the second
		// code (54, 53 or 55). Each returns the packet's isOK flag.
		TMAP params = new TMAP();
		params.put("date", new STRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 54, params.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		return res.isOK();
	}

	@Override
	public boolean deleteStatisticData(short sid, String date) throws DataServerException{
		TMAP params = new TMAP();
		params.put("date", new STRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 53, params.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		return res.isOK();
	}

	@Override
	public boolean deleteBackupFile(short sid, String date) throws DataServerException{
		TMAP params = new TMAP();
		params.put("date", new STRING(date));
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) 55, params.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		return res.isOK();
	}
	
	@Override
	public boolean requestBackup(short sid, String date) throws DataServerException{
		// The backup and restore commands use negative second codes and marshal the date string
		// directly. Here the reply body is decoded as a Boolean and returned as is.
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -1, ViewDataSerializer.marshall(date));
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		boolean isOK = (Boolean) ViewDataSerializer.unmarshall(res.nullableBody);
		return isOK;
	}
	
	@Override
	public boolean cancelBackup(short sid, String date) throws DataServerException{
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -3, ViewDataSerializer.marshall(date));
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		// The body is decoded but its value is ignored; true is returned whenever the call and the
		// decoding do not throw.
		ViewDataSerializer.unmarshall(res.nullableBody);
		return true;
	}
	
	@Override
	public boolean requestRestore(short sid, String date) throws DataServerException{
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -4, ViewDataSerializer.marshall(date));
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		boolean isOK = (Boolean) ViewDataSerializer.unmarshall(res.nullableBody);
		return isOK;
	}
	
	@Override
	public boolean cancelRestore(short sid, String date) throws DataServerException{
		CommandRequest commandRequest = new CommandRequest((short) 630, (byte) -6, ViewDataSerializer.marshall(date));
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		ViewDataSerializer.unmarshall(res.nullableBody);
		return true;
	}
	
	@Override
	public Map<String, Map<String, Object>> getBackupAndRestoreStatus(short sid, String sdate, String edate) throws DataServerException, ParseException{
		Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();
		// One date string per day, from sdate to edate inclusive, is sent. The reply list is
		// paired with these dates by index, so it must hold one status per date in the same order;
		// a shorter list throws IndexOutOfBoundsException.
		List<String> dates = getDaysBetweenDates(sdate, edate);
		// dates always has at least one element because getDaysBetweenDates appends edate last.
		System.out.println(dates.get(0) + " ~ " + dates.get(dates.size() - 1));
		CommandRequest req = new CommandRequest((short) 630, (byte) -14, ViewDataSerializer.marshall(dates));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		@SuppressWarnings("unchecked")
		List<DatabaseJobStatus> list = (List<DatabaseJobStatus>) ViewDataSerializer.unmarshall(res.nullableBody);
		System.out.println(list);
		for(int i=0; i<dates.size(); i++){
			Map<String, Object> row = new HashMap<String, Object>();
			DatabaseJobStatus data = list.get(i);
			row.put("type", data.typeOrZero);
			row.put("progress", data.progress);
			// statusName is looked up from the numeric status through
			// DailyDataProcessingStatusDef, and the raw status is also kept under statusType.
			row.put("statusName", DailyDataProcessingStatusDef.names.getName(data.status));
			row.put("statusType", data.status);
			result.put(dates.get(i), row);
		}
		return result;
	}
	
	/**
	 * Both strings must match yyyyMMdd, or parse throws ParseException. Days are added while the
	 * calendar is before endDate, and then edate is appended exactly as given, so equal dates or a
	 * start after the end yield only edate. Example: a start three days before the end gives four
	 * strings (the start, the two days between, and edate).
	 */
	private static List<String> getDaysBetweenDates(String sdate, String edate) throws ParseException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
       
		Date startDate = sdf.parse(sdate);
		Date endDate = sdf.parse(edate);
       
		List<String> result = new ArrayList<String>();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(startDate);


		while (calendar.getTime().before(endDate)){
			result.add(sdf.format(calendar.getTime()));
			//Increment counter
			calendar.add(Calendar.DATE,1);				
		}
		result.add(edate);
		return result;
	}
	
	@Override
	public boolean upgradeServer(short sid, String fileName, byte[] fileData) throws DataServerException{
		TMAP tmap = new TMAP();
		tmap.put("fileName", new STRING(fileName));
		tmap.put("data", new LONG_BYTES(fileData));
		// fileName and the whole file content go into one TMAP. A null packet and a non-OK packet
		// both give false.
		CommandRequest commandRequest = new CommandRequest((short) 711, (byte) 10, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(
				sid,
				commandRequest,
				30000);
		return res != null && res.isOK();
	}
	
	@Override
	public String getDataServerDump(short sid) throws DataServerException {
		TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 725, (byte) 1, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		// The body is cast to LONG_STRING and its text is returned unchanged; any other type
		// throws ClassCastException.
		LONG_STRING s = (LONG_STRING) CommandResponseUtil.getDataAsTYPE(res.nullableBody);
		return s.value;
	}

	@Override
	public boolean gcDataServer(short sid) throws DataServerException {
		TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 725, (byte) 2, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		// Success is judged only by a non-null response; the body is not inspected.
		if (res != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<String> getDataServerStatusMessages(short sid) throws DataServerException {
		List<String> messages = new ArrayList<>();
		TMAP param = new TMAP();
		CommandRequest commandRequest = new CommandRequest((short) 725, (byte) 3, param.toBytes());
		CommandResponse res = DataServerCommandCaller.call(
				sid,
				commandRequest,
				30000);
		// A null response leaves the list empty instead of failing. Otherwise each string of the
		// LONG_STRINGS reply is copied in order.
		if (res != null) {
			LONG_STRINGS list = (LONG_STRINGS)CommandResponseUtil.getDataAsTYPE(res);
			for (int i = 0; i < list.size(); i++) {
				messages.add(list.get(i));
			}
		}
		return messages;
	}
	
	@Override
	public List<DataServerEnvironmentVariableViewData> getDataServerEnvList(short sid) throws DataServerException {
		// The environment, log-list and log-contents queries share code 725 with dump, gc and
		// status messages. Each sends a marshalled payload (null when there is no argument) and
		// returns the decoded object cast to the expected type.
		CommandRequest req = new CommandRequest((short) 725, (byte) 6, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		@SuppressWarnings("unchecked")
		List<DataServerEnvironmentVariableViewData> result = (List<DataServerEnvironmentVariableViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		return result;
	}
	
	@Override
	public List<DataServerLogExcludeContentsViewData> getDataServerLogList(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 725, (byte) 4, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		@SuppressWarnings("unchecked")
		List<DataServerLogExcludeContentsViewData> result = (List<DataServerLogExcludeContentsViewData>) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
		return result;
	}
	
	@Override
	public DataServerLogContentsViewData getDataServerLogContents(short sid, String fileName) throws DataServerException {
		// fileName, marshalled on its own, is the whole payload.
		CommandRequest req = new CommandRequest((short) 725, (byte) 5, ViewDataSerializer.marshall(fileName));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		return (DataServerLogContentsViewData) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
	
	
	@Override
	public String getBackupDBPath(short sid) throws DataServerException {
		// Both path queries use code 175 with a marshalled null and return the decoded String;
		// they differ only in the second code, 11 or 12.
		CommandRequest req = new CommandRequest((short) 175, (byte) 11, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
	
	@Override
	public String getDBPath(short sid) throws DataServerException {
		CommandRequest req = new CommandRequest((short) 175, (byte) 12, ViewDataSerializer.marshall(null));
		CommandResponse res = DataServerCommandCaller.call(sid, req, 30000);
		return (String) ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
	}
}
