/*
 * Implements the thread queries by sending a TMAP under the first code 0x0278 and decoding the
 * reply. The list call returns a TABLE; the detail call takes a thread id and returns a TMAP.
 * Neither method keeps state.
 */
package com.draredor.view.service.agent;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.SHORT;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

@Service
public class AgentThreadServiceImpl implements AgentThreadService
{
  @Override
  public TMAP getThreadDetail(short sid, int agent, long id) throws DataServerException 
  {
    TMAP param = new TMAP();
    // sid is both the routing argument of the call and a value inside the payload, so the server
    // receives it twice.
    param.put("sid", new SHORT(sid));
    param.put("agent", new INT(agent));
    param.put("id", new LONG(id));
    // Second byte 0x14 selects the detail request, and getThreadList uses 0x0a under the same
    // first code.
    CommandRequest commandRequest = new CommandRequest((short)0x0278,
                                                       (byte)0x14,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTMAP(response);
  }

  @Override
  public TABLE getThreadList(short sid, int agent) throws DataServerException 
  {
    TMAP param = new TMAP();
    param.put("sid", new SHORT(sid));
    param.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x0278,
                                                       (byte)0x0a,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(response);
  }
}
