/*
 * Fetches heap memory data, GC information and memory pool data for an agent from a data server.
 * All three methods follow one pattern. Each puts sid and agent into a TMAP and sends it as a
 * CommandRequest in one command group, each with its own sub-command. The reply is returned as a
 * TABLE through PacketUtil.
 */
package com.draredor.view.service.agent;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

@Service
public class AgentHeapMemServiceImpl implements AgentHeapMemService {

    @Override
    public TABLE getMemData(short sid, int agent) throws DataServerException {
        TMAP param = new TMAP();
        
        // sid both routes the call and is sent as a SHORT in the payload under "sid".
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agent));

        CommandRequest commandRequest = new CommandRequest((short)631, (byte)30, param.toBytes());
        DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        
        return PacketUtil.getDataAsTABLE(response);
    }

    @Override
    public TABLE getGcInfo(short sid, int agent) throws DataServerException {
        TMAP param = new TMAP();
        
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agent));
        
        // Only the sub-command differs from getMemData; the payload and the reply handling are the
        // same.
        CommandRequest commandRequest = new CommandRequest((short)631, (byte)10, param.toBytes());
        DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        
        return PacketUtil.getDataAsTABLE(response);
    }

    @Override
    public TABLE getMemPool(short sid, int agent) throws DataServerException {
        TMAP param = new TMAP();
        
        param.put("sid", new SHORT(sid));
        param.put("agent", new INT(agent));

        CommandRequest commandRequest = new CommandRequest((short)631, (byte)20, param.toBytes());
        DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);
        
        return PacketUtil.getDataAsTABLE(response);
    }

}  // End Of Class.
