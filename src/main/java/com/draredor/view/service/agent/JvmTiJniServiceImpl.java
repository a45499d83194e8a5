/*
 * Sends class-listing, object-listing and dump requests for one agent to the server picked by sid.
 * Each request is a TMAP under the first code 0x0279, with a second byte selecting the operation.
 * Every method puts sid, agent and its own arguments in the map and reads the reply as one TYPE
 * value. A null value becomes null (false in dumpRealtime); otherwise the text is returned as is,
 * split into a list, or compared with "1".
 */
package com.draredor.view.service.agent;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import jennifer.lang.INT;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.lang.TYPE;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

@Service 
public class JvmTiJniServiceImpl implements JvmTiJniService {
	@Override
  public String getLoadedClassList(short sid, int agent, 
                                   String includeClass, String excludeClass, int topCount) throws DataServerException
	{
		TMAP param = new TMAP();
		param.put("sid", new SHORT(sid));
	  param.put("agent", new INT(agent));
	  param.put("topCount", new INT(topCount));
	  param.put("includeClass", new STRING(includeClass));
	  param.put("excludeClass", new STRING(excludeClass));
	  CommandRequest commandRequest = new CommandRequest((short)0x0279,
	                                                     (byte)0x0a,
	                                                     param.toBytes());
	  DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    // A null reply value is passed on as null, not as an empty string.
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
      return value.getStringValue();
    }
    return null;
	}

  /**
   * Returns the reply text split into entries, or null when the reply has no value; an empty
   * string gives an empty list.
   */
  @Override
  public List<String> getLoadedObjectList(short sid, int agent, String includeClass, String excludeClass, int topCount) throws DataServerException {
  	List<String> list = new ArrayList<String>();
  	
    TMAP param = new TMAP();
	  param.put("sid", new SHORT(sid));
	  param.put("agent", new INT(agent));
	  param.put("topCount", new INT(topCount));
    param.put("includeClass", new STRING(includeClass));
    param.put("excludeClass", new STRING(excludeClass));
	
    CommandRequest commandRequest = new CommandRequest((short)0x0279,
                                                       (byte)0x14,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
    	// The literal "\\\\" is two backslash characters, and StringTokenizer treats each
    	// character as a delimiter. Any run of backslashes therefore separates entries and no
    	// empty entries appear: the text a\b\\c yields a, b and c.
    	StringTokenizer tokenizer = new StringTokenizer(value.getStringValue(), "\\\\");
    	while ( tokenizer.hasMoreElements() ) {
    	  list.add((String)tokenizer.nextElement());
      }
    	return list;
    }
    return null;
  }
  
  /**
   * Like getLoadedClassList, but sends a limit value and no exclude string, under second byte
   * 0x1e.
   */
  @Override
  public String getLoadedObjectLimit(short sid, int agent, int limit, int topCount, String includeClass) throws DataServerException {
  	TMAP param = new TMAP();
	  param.put("sid", new SHORT(sid));
	  param.put("agent", new INT(agent));
	  param.put("limit", new INT(limit));
	  param.put("topCount", new INT(topCount));
	  param.put("includeClass", new STRING(includeClass));
	  CommandRequest commandRequest = new CommandRequest((short)0x0279,
	                                                     (byte)0x1e,
	                                                     param.toBytes());
	  DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
      return value.getStringValue();
    }
    return null;
  }
  
  /**
   * Uses the same second byte 0x28 as dumpRealtime but sends no dumpFileName and returns the reply
   * text. It is not declared in JvmTiJniService, so callers need this class type to reach it.
   */
  public String getDumpRealTime(short sid, int agent, int topCount, int depth, String includeClass) throws DataServerException {
    TMAP param = new TMAP();
    param.put("sid", new SHORT(sid));
    param.put("agent", new INT(agent));
    param.put("topCount", new INT(topCount));
    param.put("depth", new INT(depth));
    param.put("includeClass", new STRING(includeClass));
    CommandRequest commandRequest = new CommandRequest((short)0x0279,
                                                       (byte)0x28,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
      return value.getStringValue();
    }
    return null;
  }

  /**
   * Sends dumpFileName together with topCount, depth and includeClass. Returns true only when the
   * reply text is exactly "1"; any other text, or a null value, gives false.
   */
  @Override
  public boolean dumpRealtime(short sid, int agent, String dumpFileName, int topCount, int depth, String includeClass) throws DataServerException {
    TMAP param = new TMAP();
    param.put("sid", new SHORT(sid));
    param.put("agent", new INT(agent));
    param.put("dumpFileName", new STRING(dumpFileName));
    param.put("topCount", new INT(topCount));
    param.put("depth", new INT(depth));
    param.put("includeClass", new STRING(includeClass));
    CommandRequest commandRequest = new CommandRequest((short)0x0279,
                                                       (byte)0x28,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
      return "1".equals(value.getStringValue());
    }
    return false;
  }
  
  /**
   * Sends the agent id and dumpFileName under second byte 0x32 and returns the reply text, or null
   * when the reply has no value.
   */
  @Override
  public String loadRealtimeDumpData(short sid, int agent, String dumpFileName) throws DataServerException {
    TMAP param = new TMAP();
    param.put("sid", new SHORT(sid));
    param.put("agent", new INT(agent));
    param.put("dumpFileName", new STRING(dumpFileName));
    CommandRequest commandRequest = new CommandRequest((short)0x0279,
                                                       (byte)0x32,
                                                       param.toBytes());
    DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    TYPE value = PacketUtil.getDataAsTYPE(response);
    if ( value != null ) {
      return value.getStringValue();
    }
    return null;
  }
}
