/*
 * Holds one chart point, either a metric sample or an error count, with the identifiers that place
 * it. The type string decides which fields the constructors fill and which fields toString prints.
 * "Metrics" uses mxid and value, while "ErrorCount" and "ErrorApplicationCount" use errorType and
 * count. getFieldValue reads one field by name as text, and id joins several such values into one
 * key string.
 */
package com.draredor.view.ql;

/**
 * 2-D 좌표값을 표현하는 값객체
 */
public class MetricsData {
	
	/**
	 * Placed between field values in id(), so a key built from sid and oid reads like "3_42".
	 */
	public final static String VALUE_SEPARATOR = "_";
	
	/**
	 * 2-D 좌표의 X축 (로그시간, 에러발생시간)
	 */
	private long time;
	/**
	 * 2-D 좌표의 Y-value (metrics value, error count)
	 */
	private double value;
	
	/**
	 * Filled only by the two error constructors or setCount, and printed by toString only for the
	 * two error types.
	 */
	private int count;
	/**
	 * 해당 데이터의 오브젝트 ID 값
	 */
	private int oid;

	/**
	 * 측정 인자
	 */
	private int mxid;
	
	/**
	 * 에러 타입
	 */
	private short errorType;
	/**
	 * 서버 ID 값
	 */
	private short sid;
	/**
	 * object 타입값
	 */
	private byte otype;

	/**
	 * The default is "Metrics", so the no-argument constructor and the metric constructors both
	 * yield metric records unless setType changes this.
	 */
	private String type = "Metrics";
	private String applicationName;
	private int applicationNameKey;
	private Object customObject;

	/**
	 * Uses 1 for otype, then chains on to set time 0 and value 0.0.
	 */
	public MetricsData(short sid, int mxid, int oid){
		this(sid, (byte)1, mxid, oid);
	}
	
	public MetricsData(short sid, byte otype, int mxid, int oid) {
		this(sid, otype, mxid, oid, 0L, 0.0);
	}
	
	public MetricsData(short sid, byte otype, int mxid, int oid, long time, double value) {
		this.sid = sid;
		this.otype = otype;
		this.mxid = mxid;
		this.oid = oid;
		this.time = time;
		this.value = value;
	}
	
	/**
	 * Copies the arguments only when type is "ErrorCount". For any other string, such as
	 * "Metrics", only type is stored and every other field keeps its zero default.
	 */
	public MetricsData(String type, short sid, byte otype, int oid, short errorType, long time, int count){
		this.type = type;
		if("ErrorCount".equals(type)){
			this.sid = sid;
			this.otype = otype;
			this.oid = oid;
			this.errorType = errorType;
			this.time = time;
			this.count = count;
		}
	}

	/**
	 * Sets type to "ErrorApplicationCount" itself. otype, oid and mxid stay zero because no
	 * argument feeds them.
	 */
	public MetricsData(short sid, short errorType, long time, int count, String applicationName, int applicationNameKey) {
		this.type = "ErrorApplicationCount";
		this.sid = sid;
		this.errorType = errorType;
		this.time = time;
		this.count = count;
		this.applicationName = applicationName;
		this.applicationNameKey = applicationNameKey;
	}
	
	public MetricsData() {}
	
	public int getApplicationNameKey() {
		return applicationNameKey;
	}

	public void setApplicationNameKey(int applicationNameKey) {
		this.applicationNameKey = applicationNameKey;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getType(){
		return this.type;
	}
	public void setType(String type){
		this.type = type;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public short getErrorType() {
		return errorType;
	}

	public void setErrorType(short errorType) {
		this.errorType = errorType;
	}
	
	public Object getCustomObject() {
		return customObject;
	}
	
	public void setCustomObject(Object customObject) {
		this.customObject = customObject;
	}
	
	public byte getOtype() {
		return otype;
	}

	public void setOtype(byte otype) {
		this.otype = otype;
	}

	public int getMxid() {
		return mxid;
	}

	public void setMxid(int mxid) {
		this.mxid = mxid;
	}

	public int getOid() {
		return oid;
	}
	
	public void setOid(int oid) {
		this.oid = oid;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public double getValue() {
		return value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}
	
	public short getSid() {
		return sid;
	}
	
	public void setSid(short sid) {
		this.sid = sid;
	}
	
	@Override
	public String toString() {
		// Prints sid, otype, oid and time for every record, then the fields of the matching type.
		// An unrecognised type adds nothing beyond these common fields.
		StringBuffer sb = new StringBuffer();
		sb.append("\r\n\t{ ");
		sb.append("sid=").append(sid).append(", ");
		sb.append("otype=").append(otype).append(", ");
		sb.append("oid=").append(oid).append(", ");
		sb.append("time=").append(time).append(", ");
		if("Metrics".equals(type)){
			sb.append("mxid=").append(mxid).append(", ");
			sb.append("value=").append(value);
		} else if("ErrorCount".equals(type)){
			sb.append("errorType=").append(errorType).append(", ");
			sb.append("count=").append(count).append(", ");
		} else if("ErrorApplicationCount".equals(type)){
			sb.append("errorType=").append(errorType).append(", ");
			sb.append("count=").append(count).append(", ");
		}
		if(customObject!= null){
			sb.append(", custom=").append(customObject.toString());
		}
		if(applicationName!= null){
			sb.append(", applicationName=").append(applicationName);
		}
		sb.append(" }");
		
		return sb.toString();
	}
	
	/**
	 * Maps a field name to its text form, for example "time" gives "1000" when time is 1000. An
	 * unknown name gives "", and "applicationName" can return null when no name was set.
	 */
	public String getFieldValue(String key){
		if("mxid".equals(key)){
			return getMxid()+"";
		} else if("sid".equals(key)){
			return getSid()+"";
		}  else if("otype".equals(key)){
			return getOtype()+"";
		} else if("value".equals(key)){
			return getValue()+"";
		} else if("time".equals(key)){
			return getTime()+"";
		} else if("oid".equals(key)){
			return getOid()+"";
		} else if("errorType".equals(key)){
			return getErrorType()+"";
		} else if("count".equals(key)){
			return getCount()+"";
		} else if("applicationName".equals(key)){
			return getApplicationName();
		} else if("applicationNameKey".equals(key)){
			return getApplicationNameKey()+"";
		} else {
			return "";
		}
	}
	
	/**
	 * Example: args {"sid","foo","applicationName"} with sid 3 and no application name gives
	 * "3__null". The unknown key adds an empty segment, and StringBuffer appends null as "null".
	 * Empty args gives "".
	 */
	public String id(String [] args){
		StringBuffer sb = new StringBuffer();
		int len = args.length;
		for(int i=0; i<len; i++){
			if(i > 0){
				sb.append(VALUE_SEPARATOR);
			}
			sb.append(getFieldValue(args[i]));
		}
		return sb.toString();
	}
	
}
