/*
 * Answers thread listings and per-thread details either from the local process or from a data
 * server chosen by sid. The local methods hand straight off to ThreadMon. Each remote method packs
 * its arguments into a TMAP, sends it as a CommandRequest of type 640, and passes 30000 as the
 * last argument to callResponsePacket. It then unpacks the reply as a TMAP or TABLE. The subcode
 * picks the query: 10 for the list, 20 for one thread's detail, 30 for the detail list. No state
 * is kept between calls.
 */
package com.draredor.view.service.self;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.self.ThreadMon;

import org.springframework.stereotype.Service;

@Service
public class ThreadDiagnosisServiceImpl implements ThreadDiagnosisService {

	@Override
	public TMAP getThreadDetail(long tid) {
		return ThreadMon.getThreadDetail(tid);
	}

	@Override
	public TABLE getThreadList() {
		return ThreadMon.getThreadList();
	}

	@Override
	public TABLE getThreadDetailList() {
		return ThreadMon.getThreadDetailList();
	}

	@Override
	public TMAP getThreadDetail(short sid, long tid) throws DataServerException {
		// The sid is sent twice, inside the payload and as the routing argument to
		// callResponsePacket; the thread id travels under the key "id".
		TMAP param = new TMAP();
		param.put("sid", new SHORT(sid));
		param.put("id", new LONG(tid));

		CommandRequest commandRequest = new CommandRequest((short) 640, (byte) 20, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return PacketUtil.getDataAsTMAP(res);
	}

	@Override
	public TABLE getThreadList(short sid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("sid", new SHORT(sid));

		CommandRequest commandRequest = new CommandRequest((short) 640, (byte) 10, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		// The list reply is unpacked as a TABLE, whereas a single thread's detail comes back as a
		// TMAP.
		return PacketUtil.getDataAsTABLE(res);
	}

	@Override
	public TABLE getThreadDetailList(short sid) throws DataServerException {
		TMAP param = new TMAP();
		param.put("sid", new SHORT(sid));

		CommandRequest commandRequest = new CommandRequest((short) 640, (byte) 30, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return PacketUtil.getDataAsTABLE(res);
	}

}
