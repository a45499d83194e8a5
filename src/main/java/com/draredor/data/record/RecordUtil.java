package com.draredor.data.record;

import jennifer.lang.TLIST;
import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;
import jennifer.lang.record.IRecord;
import jennifer.lang.record.RealtimeMetricsRecord;

/**
 * Reads a record the data server sends as one packet. The body is a TLIST of [oid, value] pairs
 * (each a TLIST of an INT and the value) and becomes a RealtimeMetricsRecord in that order.
 */
public class RecordUtil {
	public static IRecord toObject(byte[] body) {
		TLIST pairs = (TLIST) TypeUtil.next(body, 0);
		RealtimeMetricsRecord record = new RealtimeMetricsRecord();
		for (int i = 0; i < pairs.size(); i++) {
			TLIST pair = (TLIST) pairs.get(i);
			TYPE value = pair.get(1);
			record.add(TypeUtil.cint(pair.get(0)), value);
		}
		return record;
	}
}
