/*
 * Sends control commands for GC, thread dumps and service dumps to agents through a data server.
 * Each method puts the agent oid into a TMAP, adding a time value or file name where needed. It
 * sends the TMAP as a CommandRequest in one command group with a per-operation sub-command and
 * waits for a DeprecatedResponsePacket. The action methods return true only when a response
 * arrives and isOK holds. The list, get and delete methods read the packet data instead.
 */
package com.draredor.view.service.agent;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG_BYTES;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

@Service
public class AgentControlServiceImpl implements AgentControlService {

    @Override
    public boolean threadDumpJmx( short sid, int agent, int limit  ) throws DataServerException {
        TMAP tmap = new TMAP();
        tmap.put( "agent", new INT( agent ) );
        // limit is passed through under the key "time". This method takes a short sid, while the
        // other methods take an int and narrow it.
        tmap.put( "time", new INT( limit ) );

        CommandRequest commandRequest = new CommandRequest( (short)100, (byte)50, tmap.toBytes() );

        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket( sid, commandRequest, 30000 );
        if( res != null && res.isOK() ) {
            return  true;
        }
        return  false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean gc( int sid, int agent ) throws DataServerException {
        TMAP param = new TMAP();
        param.put( "agent", new INT( agent ) );

        CommandRequest commandRequest = new CommandRequest( (short)100, (byte)10, param.toBytes() );
        // The int sid is narrowed to short, so it must lie within the short range; for example,
        // 40000 would become -25536.
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket ( (short)sid, commandRequest, 30000 );
        if ( res != null &&  res.isOK()) {
            return true;
        }

        return false;
    }


    @Override
    public boolean serviceDump(int sid, int agent) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agent));

        CommandRequest commandRequest = new CommandRequest((short) 100, (byte) 60, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short) sid, commandRequest, 30000);
        if (res != null && res.isOK()) {
            return true;
        }

        return false;
    }

    @Override
    public TABLE serviceDumpList(int sid, int agent) throws DataServerException {

        TMAP param = new TMAP();
        param.put("agent", new INT(agent));

        CommandRequest commandRequest = new CommandRequest((short) 100, (byte) 61, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short) sid, commandRequest, 30000);

        return PacketUtil.getDataAsTABLE(res);
    }

    @Override
    public byte[] serviceDumpGet(int sid, int agent, String fileName) throws DataServerException {

        TMAP param = new TMAP();
        param.put("agent", new INT(agent));
        param.put("fileName", new STRING(fileName));

        CommandRequest commandRequest = new CommandRequest((short) 100, (byte) 62, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short) sid, commandRequest, 30000);
        TYPE type = PacketUtil.getDataAsTYPE(res);
        // Only a LONG_BYTES payload is treated as the dump content. Any other type, or no data,
        // returns null.
        if (type instanceof LONG_BYTES) {
            return ((LONG_BYTES) type).value;
        }
        return null;
    }

    @Override
    public boolean serviceDumpDelete(int sid, int agent, String fileName) throws DataServerException {
        TMAP param = new TMAP();
        param.put("agent", new INT(agent));
        // The same agent and fileName pair that serviceDumpGet sends selects the dump to delete.
        param.put("fileName", new STRING(fileName));

        CommandRequest commandRequest = new CommandRequest((short) 100, (byte) 63, param.toBytes());
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket((short) sid, commandRequest, 30000);
        TYPE type = PacketUtil.getDataAsTYPE(res);
        // The server reports the outcome as a BYTE flag, and any other payload type counts as
        // failure.
        if (type instanceof BYTE) {
            return ((BYTE) type).isTrue();
        }
        return false;
    }
}  // End Of Class.
