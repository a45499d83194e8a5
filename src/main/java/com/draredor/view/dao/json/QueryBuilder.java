/*
 * Collects query settings through chained calls. exec then sends one request per requested
 * aggregate to the data server and gathers the returned numbers into a Collection, with one row
 * per time range. Ranges come from start, end and interval, or from a JSON array of start/end
 * objects that replaces them when set. Row i pairs the optional "interval" field with the $max,
 * $min, $avg and $sum values at index i. A failed request leaves its field unset and records its
 * message for error.
 */
package com.draredor.view.dao.json;

import com.draredor.data.db.StoreKey;
import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;

import jennifer.core.OID;
import jennifer.core.OTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.DOUBLES;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryBuilder {
	private String[] _select;
	private String _from;
	private short _sid;
	private byte _otype;
	private int _oid;
	private short _mxid;
	private long _start = 0, _end = 0, _interval = 0;
	
    private String _error = null;
    private JSONArray _timeRanges;
    
	public QueryBuilder select(String... strings) {
		_select = strings;
		return this;
	}
	
	public QueryBuilder from(String from) {
		_from = from;
		return this;
	}
	
	public QueryBuilder sid(int sid) {
		_sid = (short)sid; return this;
	}

	public QueryBuilder otype(byte otype) {
		_otype = otype; return this;
	}
	
	public QueryBuilder otype(String type) {
		return otype(OTypeDef.names.getByteKey(type));
	}
	
	public QueryBuilder mxid(short mxid) {
		_mxid = mxid; return this;
	}

	public QueryBuilder mxid(String type) {
		return mxid(MxDef.names.getShortKey(type));
	}

	public QueryBuilder oid(int oid) {
		_oid = oid; return this;
	}

	public QueryBuilder oid(OID o) {
		return oid(o.getOid());
	}

	public QueryBuilder timeRanges(JSONArray timeRanges) {
		_timeRanges = timeRanges;
		return this;
	}
	
	/**
	 * Sets the interval to the whole span, which gives a single range from start to end - 1.
	 */
	public QueryBuilder range(long start, long end) {
		_start = start; _end = end;
		_interval = _end - _start;
		return this;
	}
	
	public QueryBuilder range(long start, long end, long interval) {
		range(start, end);
		_interval = interval;
		return this;
	}
	
	/**
	 * Splits start..end into consecutive ranges of _interval length, inclusive at both ends. With
	 * start 0, end 10 and interval 4 the ranges are [0,3], [4,7] and [8,11], so the last can run
	 * past end. With no range set, start and end are 0 and the list is empty.
	 */
	private TLIST createInterval() {
		TLIST list = new TLIST();
		TLIST item;
		long start, end;
		start = _start;
		end = _end;
		while(start < end) {
			item = new TLIST();
			item.add(new LONGS(new long[]{start, start + _interval - 1}));
			list.add(item);
			start = start + _interval;
		}
		return list;
	}
	
	/**
	 * Each element must be an object with numeric "start" and "end". If one is missing,
	 * JSONException is thrown, and exec logs it and keeps the computed ranges.
	 */
	private TLIST createIntervalWithArray() throws JSONException {
		TLIST list = new TLIST();
		TLIST item;
		JSONObject o;
		
		int len = _timeRanges.length();
		for(int i = 0; i < len; i++) {
			item = new TLIST();
			o = _timeRanges.getJSONObject(i);
			item.add(new LONGS(new long[] {o.getLong("start"), o.getLong("end")}));
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Value i from the response goes into row i of c under name, and rows that do not exist yet
	 * are appended. The first query therefore creates the rows and later ones fill the same rows.
	 * On DataServerException later queries still run, so only the last message remains in _error.
	 */
	private boolean createQuery(Collection c, TLIST list, byte type, String name) {
		TMAP param = new TMAP();
		param.put("storeKey", new LONG(new StoreKey(_otype, _mxid, _oid).getKey()));
		param.put("timeRanges", list);
		CommandRequest commandRequest = new CommandRequest((short)550, (byte)64, param.toBytes());
		Model m;
		try {
			CommandResponse res = DataServerCommandCaller.call(_sid, commandRequest, 30000);
			DOUBLES data = (DOUBLES)CommandResponseUtil.getDataAsTYPE(res);
			int len = data.length();
			for(int i = 0; i < len; i++) {
				m = c.get(i);
				if(m == null) {
					m = new Model();
					m.set(name, data.get(i));
					c.add(m);
				} else {
					m.set(name, data.get(i));
				}
			}
			return true;
		} catch (DataServerException e) {
			_error = e.getMessage();
			return false;
		}
	}
	
	public Collection exec() {
		Collection c = new Collection();
		boolean hasInterval = false;
		boolean hasMax = false;
		boolean hasMin = false;
		boolean hasSum = false;
		boolean hasAvg = false;
		
		// Only these four tokens and "$interval" have meaning; any other select entry is ignored.
		for(String field : _select) {
			if(field.equals("$interval")) {
				hasInterval = true;
			} else if(field.equals("$max")) {
				hasMax = true;
			} else if(field.equals("$min")) {
				hasMin = true;
			} else if(field.equals("$avg")) {
				hasAvg = true;
			} else if(field.equals("$sum")) {
				hasSum = true;
			}
		}
		
		TLIST list = createInterval();
		if(_timeRanges != null) {
			try {
				list =  createIntervalWithArray();
			} catch (JSONException e) {
				LogUtil.warn(e);
			}
		}
		
		int len;
		TLIST item;
		Model t;
		// Interval rows are added before any query, so each aggregate value lands on the row of
		// its range.
		if(hasInterval == true) {
			len = list.size();
			for(int i = 0; i < len; i++) {
				t = new Model();
				item = (TLIST)list.get(i);
				t.set("interval", item.get(0).getNumberValue());
				c.add(t);
			}
		}
		
		if(hasMax) {
			createQuery(c, list, (byte)2, "$max");
		}

		if(hasMin) {
			createQuery(c, list, (byte)3, "$min");
		}
		
		if(hasAvg) {
			createQuery(c, list, (byte)0, "$avg");
		}
		
		if(hasSum) {
			createQuery(c, list, (byte)1, "$sum");
		}
		return c;
	}

	/**
	 * Example query; error() prints null when every request succeeded.
	 */
	public static void main(String[] args) {
		QueryBuilder builder = new QueryBuilder();
		Collection c = builder
			.select("$interval","$max","$min","$avg","$sum")
			.sid(2222)
			.otype((byte)1)
			.mxid((short)357)
			.oid(75541)
			.exec();
		System.out.println(c.toString());
		System.out.println(builder.error());
	}
	
	public String error() {
		return _error;
	}
	
	public boolean hasError() {
		return _error != null ;
	}
}
