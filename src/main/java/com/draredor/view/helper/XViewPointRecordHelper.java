/*
 * Turns transaction records into display wrappers and detail maps for the view layer, resolving
 * OIDs to short names through service beans taken from the Spring web context at construction.
 * getList works on the records given to the two-argument constructor. It gathers every instance
 * and business OID first, so each name service is called once per batch, and then fills one
 * wrapper per record in the same order. The single-record wrapper method and getDetail repeat the
 * same lookup for one record.
 */
package com.draredor.view.helper;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.util.ScreenFormatUtils;
import com.draredor.view.wrapper.XViewPointRecordWrap;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import jennifer.core.OID;
import jennifer.core.SystemOidUtil;
import jennifer.def.ErrorTypeDef;
import jennifer.lang.INTS;
import jennifer.util.IntSet;
import jennifer.util.IpUtil;
import jennifer.util.LanguageTypeFromXType;

import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class XViewPointRecordHelper {
	private WebApplicationContext context = null;
	private DomainService domainService;
	private AgentService agentListService;
	private BusinessService businessService;
	/**
	 * Set only by the two-argument constructor; getList reads it.
	 */
	private List<TransactionViewData> records;

	public XViewPointRecordHelper(ServletContext servletContext) {
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		this.domainService = this.context.getBean(DomainService.class);
		this.agentListService = this.context.getBean(AgentService.class);
		this.businessService = this.context.getBean(BusinessService.class);
	}

	public XViewPointRecordHelper(List<TransactionViewData> records, ServletContext servletContext) {
		this.context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
		this.domainService = this.context.getBean(DomainService.class);
		this.agentListService = this.context.getBean(AgentService.class);
		this.businessService = this.context.getBean(BusinessService.class);
		this.records = records;
	}

	public List<XViewPointRecordWrap> getList(short sid) throws DataServerException {
		List<XViewPointRecordWrap> list = new ArrayList<XViewPointRecordWrap>();

		// First pass: collect the OIDs of all records so the two name lookups below happen once
		// for the whole list rather than once per record.
		IntSet system = new IntSet(107, 1.0F);
		IntSet business = new IntSet(107, 1.0F);

		int recordCount = records.size();

		for (int i = 0; i < recordCount; i++) {
			TransactionViewData r = records.get(i);

			// Instance OIDs of zero or below are not looked up; those records get the OID's own
			// string form as their name below.
			if(r.instanceOid > 0)
				system.put(r.instanceOid);

			if(!r.bizOidSet.isEmpty()) {
				OID[] oids = r.bizOidSet.getAllOids();

				for(int j = 0; j < oids.length; j++)
					business.put(oids[j].getOid());
			}
		}

		Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()));
		Map<Integer, String> bizShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()));
		// The domain short name is fetched once and shared by every wrapper in the list.
		String domainName = this.domainService.get(sid).getShortName();

		for (int i = 0; i < recordCount; i++) {
			TransactionViewData record = records.get(i);
			XViewPointRecordWrap wrap = getXViewPointRecordWrap(record);

			// Domain Info
			wrap.setSid(sid);
			wrap.setDomainName(domainName);

			// Agent Name
			if (systemShortNames.containsKey(record.instanceOid))
				wrap.setInstanceName(systemShortNames.get(record.instanceOid));
			else {
				// Falls back to the OID's string form when the service returned no short name for
				// it.
				wrap.setInstanceName(new OID(record.instanceOid).toString());
			}

			// Business Name
			OID[] oids = record.bizOidSet.getAllOids();
			List<String> bizNames = new ArrayList<String>();

			// Business OIDs without a short name are dropped, e.g. OIDs A and B with only B named
			// give "B"; when none are named the name is "".
			for (int j = 0; j < oids.length; j++)
				if(bizShortNames.containsKey(oids[j].getOid()))
					bizNames.add(bizShortNames.get(oids[j].getOid()));

			if(bizNames.size() > 0)
				wrap.setBizName(StringUtils.collectionToCommaDelimitedString(bizNames));
			else
				wrap.setBizName("");

			list.add(wrap);
		}

		return list;
	}

	/**
	 * Builds one wrapper the same way getList does, but looks up names for this record alone and
	 * also attaches piDataList.
	 */
	public XViewPointRecordWrap getXViewPointRecordWrap(short sid, TransactionViewData record, List<Map<String, Object>> piDataList) throws DataServerException {
		XViewPointRecordWrap wrap = getXViewPointRecordWrap(record);

		IntSet system = new IntSet(107, 1.0F);
		IntSet business = new IntSet(107, 1.0F);

		if(record.instanceOid > 0)
			system.put(record.instanceOid);

		if(!record.bizOidSet.isEmpty()) {
			OID[] oids = record.bizOidSet.getAllOids();

			for(int j = 0; j < oids.length; j++)
				business.put(oids[j].getOid());
		}

		Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()));
		Map<Integer, String> bizShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()));

		// Agent Name
		if (systemShortNames.containsKey(record.instanceOid))
			wrap.setInstanceName(systemShortNames.get(record.instanceOid));
		else {
			wrap.setInstanceName(new OID(record.instanceOid).toString());
		}

		// Business Name
		OID[] oids = record.bizOidSet.getAllOids();
		List<String> bizNames = new ArrayList<String>();

		for (int j = 0; j < oids.length; j++)
			if(bizShortNames.containsKey(oids[j].getOid()))
				bizNames.add(bizShortNames.get(oids[j].getOid()));

		if(bizNames.size() > 0)
			wrap.setBizName(StringUtils.collectionToCommaDelimitedString(bizNames));
		else
			wrap.setBizName("");

		// Set Domain Info
		wrap.setSid(sid);
		wrap.setDomainName(this.domainService.get(sid).getShortName());

		// Set InnerCall Data List
		wrap.setPiDataList(piDataList);

		return wrap;
	}

	/**
	 * Copies the raw record fields into a new wrapper; callers then add the domain, instance and
	 * business names.
	 */
	private XViewPointRecordWrap getXViewPointRecordWrap(TransactionViewData record) {
		XViewPointRecordWrap wrap = new XViewPointRecordWrap();

		wrap.setSysOid(record.instanceOid);
		wrap.setServiceHash(record.applicationNameKey);
		wrap.setServiceName(record.applicationName);

		wrap.setElapsedTime(record.elapsedTime);
		// Self time excludes only SQL time, e.g. elapsed 500 and sql 120 give 380; fetch and
		// external call time stay included.
		wrap.setSelfTime(record.elapsedTime - record.sqlTime);
		wrap.setCpuTime(record.cpuTime);
		wrap.setSqlTime(record.sqlTime);
		wrap.setFetchTime(record.fetchTime);
		wrap.setTxcallTime(record.externalCallTime);

		// Else Info
		wrap.setTxid(String.valueOf(record.id));
		wrap.setErrCode(ErrorTypeDef.names.getName(record
				.mostImportantErrorTypeOrZero));
		wrap.setGuid(record.guidOrNull != null ? new String(record.guidOrNull)
				: "");
		wrap.setIpaddr(IpUtil.toString(record.ipAddressOrNull));
		wrap.setBrowserHash(record.browserNameKeyOrZero);
		wrap.setBrowserName(record.browserNameOrNull);
		wrap.setUserHash(record.userIdKeyOrZero);
		wrap.setUserId(record.userIdOrNull);
		wrap.setWmonId(record.wmonidOrZero);
		wrap.setXtype(record.xtype);
		wrap.setLangType(LanguageTypeFromXType.toLanguageType(record.xtype));
		wrap.setFrontEndElapsedTime(record.frontEndElapsedTimeOrZero);
		wrap.setNetworkTime(record.networkTimeOrZero);
		// The start time is derived by subtracting elapsed time from the agent end time, e.g. end
		// 10,000 and elapsed 500 give 9,500.
		wrap.setStartTime(record.agentEndTime - record.elapsedTime);
		wrap.setEndTime(record.agentEndTime);
		wrap.setCollectionTime(record.collectTime);

		return wrap;
	}

	/**
	 * Returns an empty map when r is null, though the domain is still looked up first.
	 */
	public Map<String, Object> getDetail(short sid, TransactionViewData r) throws DataServerException {
		DataServer domainInfo = this.domainService.get(sid);
		Map<String, Object> map = new HashMap<String, Object>();

		if (r != null) {
			IntSet system = new IntSet(107, 1.0F);
			// Unlike the wrapper methods, the instance OID is added here with no positive check.
			system.put(r.instanceOid);

			IntSet browserHash = new IntSet(107, 1.0F);
			browserHash.put(r.browserNameKeyOrZero);

			IntSet business = new IntSet(107, 1.0F);
			// Iterates bizOidSet by index, so names are keyed by the values returned by get(i).
			for(int i=0; i < r.bizOidSet.getCount(); i++)
				business.put(r.bizOidSet.get(i));

			Map<Integer, String> systemShortNames = this.agentListService.getShortNames(sid, new INTS(system.toArray()));
			Map<Integer, String> businessShortNames = this.businessService.getShortNames(sid, new INTS(business.toArray()));
			// Uses the default locale, so grouping follows it, e.g. 12345 becomes "12,345" in an
			// English locale.
			NumberFormat numberFormat = NumberFormat.getInstance();
			String businessNames = "";

			// Each found name is prefixed with a comma, giving ",A,B"; the leading comma is
			// stripped when the map is filled.
			for(int i=0; i < r.bizOidSet.getCount(); i++) {
				if(businessShortNames.containsKey(r.bizOidSet.get(i)))
					businessNames += "," + businessShortNames.get(r.bizOidSet.get(i));
			}

			map.put("serviceHash", r.applicationNameKey);
			map.put("serviceName", r.applicationName);

			map.put("elapsedTime", numberFormat.format(r.elapsedTime));
			map.put("cpuTime", numberFormat.format(r.cpuTime));
			map.put("sqlTime", numberFormat.format(r.sqlTime));
			map.put("fetchTime", numberFormat.format(r.fetchTime));
			map.put("txcallTime", numberFormat.format(r.externalCallTime));

			map.put("txid", r.id);
			map.put("errCode", ErrorTypeDef.names.getName(r.mostImportantErrorTypeOrZero));
			map.put("guid", r.guidOrNull != null ? new String(r.guidOrNull) : "");
			map.put("ipaddr", IpUtil.toString(r.ipAddressOrNull));
			map.put("browserHash", r.browserNameKeyOrZero);
			map.put("browserName", r.browserNameOrNull);
			map.put("userHash", r.userIdKeyOrZero);
			map.put("userId", r.userIdOrNull);
			map.put("wmonId", r.wmonidOrZero);

			map.put("startTime", ScreenFormatUtils.xviewTime(r.agentEndTime-r.elapsedTime));
			map.put("endTime", ScreenFormatUtils.xviewTime(r.agentEndTime));
			map.put("collectionTime", ScreenFormatUtils.xviewTime(r.collectTime));

			map.put("domainId", sid);
			map.put("domainName", domainInfo.getShortName());

			map.put("instanceId", SystemOidUtil.getInstanceIdV2(r.instanceOid));
			// Holds null when the service has no short name, where the wrapper methods fall back
			// to the OID's string form.
			map.put("instanceName", systemShortNames.get(r.instanceOid));
			// Strips the leading comma, e.g. ",A,B" becomes "A,B"; an empty string stays empty.
			map.put("businessNames", businessNames.length() > 0 ? businessNames.substring(1) : "");
		}

		return map;
	}
}
