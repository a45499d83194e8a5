/*
 * Sends agent inspection requests to a data server and unwraps the replies. Each method packs its
 * arguments into a TMAP and serializes it into a CommandRequest with a fixed command and
 * sub-command pair. It sends the request synchronously, through DataServerCommandCaller, to the
 * server chosen by sid, then converts the response packet with PacketUtil.
 */
package com.draredor.view.service.agent;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

/**
 * Agent Check Service
 */
@Service
public class AgentCheckServiceImpl implements AgentCheckService {

	/**
	 * jarcheck
	 * @param sid
	 * @param oid
	 * @param cls
	 * @return
	 * @throws DataServerException
	 */
	@Override
	public String jarcheck( short sid, int oid, String cls ) throws DataServerException {
		// The request carries the agent oid under "agent" and the class name under "class", and
		// the reply is read back as a single value.
		TMAP tmap = new TMAP();
		tmap.put("agent", new INT(oid));
		tmap.put("class", new STRING(cls));

		CommandRequest commandRequest = new CommandRequest((short)150, (byte)10, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		TYPE value = PacketUtil.getDataAsTYPE(res);
		// When PacketUtil yields no value the method returns null instead of a string, so callers
		// must check for null.
		if(value !=null){
		return value.getStringValue();
		}
		return null;
	}
	
	/**
	 * env
	 * @param sid
	 * @param oid
	 * @return
	 * @throws DataServerException
	 */
	@Override
	public TABLE env( short sid, int oid ) throws DataServerException {
		TMAP tmap = new TMAP();
		// Uses the same command group as jarcheck but a different sub-command, sends only the
		// agent oid, and returns the reply as a TABLE.
		tmap.put("agent", new INT(oid));
		CommandRequest commandRequest = new CommandRequest((short)150, (byte)20, tmap.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
		return  PacketUtil.getDataAsTABLE(res);
	}
}
