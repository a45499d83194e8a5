/*
 * Holds one event record as plain strings that are set and read through accessors, with no
 * parsing, conversion or validation. Every field starts null until its setter is called.
 */
package com.draredor.view.wrapper;

public class EventRecordWrap {
		
	/**
	 * The time is kept as text, so sorting or comparing records by time needs parsing by the
	 * caller.
	 */
	private String time;
	private String code;
	private String eventFrom;
	private String level;
	private String message;

	/**
	 * This hash and the five src-prefixed fields below are independent strings. Setting one never
	 * changes or checks another.
	 */
	private String detailMsgHash;
	private String srcTxid;
	private String srcAgentId;
	private String srcBizId;
	private String srcServiceId;
	private String srcMxid;
    
    public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getEventFrom() {
		return eventFrom;
	}
	public void setEventFrom(String eventFrom) {
		this.eventFrom = eventFrom;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDetailMsgHash() {
		return detailMsgHash;
	}
	public void setDetailMsgHash(String detailMsgHash) {
		this.detailMsgHash = detailMsgHash;
	}
	public String getSrcTxid() {
		return srcTxid;
	}
	public void setSrcTxid(String srcTxid) {
		this.srcTxid = srcTxid;
	}
	public String getSrcAgentId() {
		return srcAgentId;
	}
	public void setSrcAgentId(String srcAgentId) {
		this.srcAgentId = srcAgentId;
	}
	
	public String getSrcBizId() {
		return srcBizId;
	}
	public void setSrcBizId(String srcBizId) {
		this.srcBizId = srcBizId;
	}
	public String getSrcServiceId() {
		return srcServiceId;
	}
	public void setSrcServiceId(String srcServiceId) {
		this.srcServiceId = srcServiceId;
	}
	public String getSrcMxid() {
		return srcMxid;
	}
	public void setSrcMxid(String srcMxid) {
		this.srcMxid = srcMxid;
	}

}
