/*
 * Converts a response packet's data into an IRecord. It returns null both for an empty packet and
 * for any Throwable raised while converting, after printing that Throwable's stack trace, so
 * callers must handle null.
 */
package com.draredor.view.service.perf;

import com.draredor.data.record.RecordUtil;
import com.draredor.handler.AbstractPacket;
import com.draredor.handler.PacketUtil;

import jennifer.lang.record.IRecord;

public class RecordFromPacket {
	
	@Deprecated
	public static IRecord get(AbstractPacket packet) {
		if( PacketUtil.isEmpty( packet ) ) {
			return null;
		}

		try {
			return RecordUtil.toObject( packet.data );
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
}
