/*
 * Builds a request for one agent, sends it to the data server picked by sid, and turns the reply
 * into a table, boolean, row list, string or byte stream. Each method follows one path: put typed
 * values into a TMAP (or marshal an Integer), wrap the bytes in a CommandRequest with a fixed
 * two-part code, call DataServerCommandCaller, then read the reply with PacketUtil or
 * CommandResponseUtil. The class has no fields, so calls share no state, and a DataServerException
 * from a call passes straight out to the caller.
 */
package com.draredor.view.service.agent;

import com.draredor.data.viewdata.DiskUsageByFileSystemOfAgent;
import com.draredor.data.viewdata.ViewDataInputViewDataOutputAgentCallProcessorResult;
import com.draredor.data.viewdata.ViewDataSerializer;
import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.CommandResponseUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.fernflower.JenniferDecompiler;
import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.LONGS;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;

import org.objectweb.asm.builder.CodeBuilder;
import org.springframework.stereotype.Service;

@Service
public class AgentNowStatServiceImpl implements AgentNowStatService {
  /**
   * Sends the agent id and start value under the keys "agent" and "start" and returns the reply as
   * a TABLE. collections sends the same map and changes only the second code byte.
   */
  @Override
  public TABLE files(short sid, int agent, int start) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("start", new INT(start));
    // Every request in this file uses the first code 0x00a0, and the second byte selects the
    // operation. Copying a method without changing that byte sends the other method's request.
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x0a, 
                                                       tmap.toBytes());
    // The third argument, 30 * 1000 = 30000, is the same in every call in this file. This path
    // returns the packet form that PacketUtil decodes.
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(res);
  }
  
  /**
   * Asks for disk figures per file system of one agent. Returns one map per file system, sorted by
   * name, with a derived percentage added.
   */
  @Override
  public List<Map<String, Object>> getDiskUsageByFileSystem(short sid, int oid) throws DataServerException {
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    // Unlike the TMAP requests, this payload is the oid marshalled by ViewDataSerializer, and the
    // reply is read back with the same serializer, so both ends must agree on that format.
    CommandRequest req = new CommandRequest((short)0x00aa,
                                            (byte)0x1f,
                                            ViewDataSerializer.marshall(new Integer(oid)));
    // Uses call rather than callResponsePacket, so the reply is a CommandResponse whose raw bytes
    // are unmarshalled below.
    CommandResponse res = DataServerCommandCaller.call(sid, req, 30 * 1000);
    // Because of erasure, this cast checks only that the object is a List. A wrong element type
    // shows up as a ClassCastException in the loops that follow.
    List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<DiskUsageByFileSystemOfAgent>>> list = (List<ViewDataInputViewDataOutputAgentCallProcessorResult<List<DiskUsageByFileSystemOfAgent>>>)ViewDataSerializer.unmarshall(CommandResponseUtil.getDataAsBytes(res));
    // Flattens the nested lists into one row list: results holding 3 and 2 file systems give 5
    // rows.
    for (ViewDataInputViewDataOutputAgentCallProcessorResult<List<DiskUsageByFileSystemOfAgent>> data : list) {
      List<DiskUsageByFileSystemOfAgent> systemList =  data.serializableViewData;
      for (DiskUsageByFileSystemOfAgent system : systemList) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("fileSystem", system.fileSystem);
        row.put("total", system.total);
        row.put("used", system.used);
        row.put("available", system.available);
        row.put("free", system.free);
        // Percentage used, computed in double: used 250 and total 1000 give 250/1000*100 = 25.0. A
        // total of 0 yields NaN or Infinity instead of throwing, because double division does not
        // throw.
        row.put("per", new Double(system.used)/new Double(system.total) * 100d);
        row.put("platformVersion", system.platformVersion);
        result.add(row);
      }
    }
    // Orders rows by the fileSystem string with String.compareTo, which is case-sensitive and
    // throws NullPointerException if any fileSystem is null. Collections.sort is stable, so rows
    // with equal names keep their order.
    Collections.sort(result, new Comparator<Map<String, Object>>() {
      @Override
      public int compare(Map<String, Object> o1, Map<String, Object> o2) {
        String key1 = (String)o1.get("fileSystem");
        String key2 = (String)o2.get("fileSystem");
        return key1.compareTo(key2);
      }
    });
    return result;
  }
  
  /**
   * Same map as files, with second byte 0x1e.
   */
  @Override
  public TABLE collections(short sid, int agent, int start) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("start", new INT(start));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x1e, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(res);
  }
  
  /**
   * Sends a long key as LONG under "key", together with the agent id, and returns the matching
   * TABLE.
   */
  @Override
  public TABLE findCollectionByKey(short sid, int agent, long key) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("key", new LONG(key));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x1f, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(res);
  }
  
  /**
   * Sends the whole keys array as one LONGS value and returns the server's answer as a boolean.
   */
  @Override
  public boolean collectionsNewStack(short sid, int agent, long[] keys) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("keys", new LONGS(keys));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x20, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    // The reply must decode to a BYTE: any other TYPE throws ClassCastException here, and a null
    // value throws NullPointerException at isTrue.
    return ((BYTE)PacketUtil.getDataAsTYPE(res)).isTrue();
  }
  
  /**
   * Same as collectionsNewStack but sends no keys, only the agent id.
   */
  @Override
  public boolean collectionsNewStackAll(short sid, int agent) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x21, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return ((BYTE)PacketUtil.getDataAsTYPE(res)).isTrue();    
  }
  
  /**
   * Sends both counts with second byte 0x23. The reply is discarded, so a DataServerException is
   * the only sign of failure.
   */
  @Override
  public void collectionsSetCtrValue(short sid, int agent, int collection_minimun_trace_count, int collection_auto_stack_trace_count) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("collection_minimum_trace_count", new INT(collection_minimun_trace_count));
    tmap.put("collection_auto_stack_trace_count", new INT(collection_auto_stack_trace_count));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x23, 
                                                       tmap.toBytes());
    DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
  }
  
  /**
   * Same payload as collectionsSetCtrValue; only the second byte differs (0x24 instead of 0x23).
   */
  @Override
  public void collectionsSetCtrValueInMemory(short sid, int agent, int collection_minimun_trace_count, int collection_auto_stack_trace_count) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("collection_minimum_trace_count", new INT(collection_minimun_trace_count));
    tmap.put("collection_auto_stack_trace_count", new INT(collection_auto_stack_trace_count));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x24, 
                                                       tmap.toBytes());
    DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
  }
  
  @Override
  public void collectionsStackClear(short sid, int agent) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x22, 
                                                       tmap.toBytes());
    DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
  }
  
  /**
   * Socket counterpart of collections, but with no start value: only the agent id is sent.
   */
  @Override
  public TABLE sockets(short sid, int agent) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x14, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(res);
  }
  
  /**
   * Same shape as findCollectionByKey, with second byte 0x15.
   */
  @Override
  public TABLE findSocketByKey(short sid, int agent, long key) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("key", new LONG(key));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x15, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsTABLE(res);
  }
  
  /**
   * Same shape as collectionsNewStack, with second byte 0x16, and the same BYTE requirement on the
   * reply.
   */
  @Override
  public boolean socketsNewStack(short sid, int agent, long[] keys) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("keys", new LONGS(keys));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x16, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return ((BYTE)PacketUtil.getDataAsTYPE(res)).isTrue();    
  }
  
  /**
   * The second byte here is 0x19, while the other socket methods use 0x14 to 0x17.
   */
  @Override
  public boolean socketsNewStackAll(short sid, int agent) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x19, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return ((BYTE)PacketUtil.getDataAsTYPE(res)).isTrue();    
  }
  
  /**
   * Sends only the agent id with second byte 0x17 and discards the reply.
   */
  @Override
  public void socketsStackClear(short sid, int agent) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x17, 
                                                       tmap.toBytes());
    DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
  }
  
  /**
   * Fetches a JVM class from the agent and renders its structure without bytecode.
   */
  @Override
  public String classTypes(short sid, int agent, String clazz) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("clazz", new STRING(clazz));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, (byte)0x46, tmap.toBytes());
    // The reply is read through call and CommandResponseUtil, so CodeBuilder receives the raw
    // payload bytes unchanged.
    CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30 * 1000);
    byte[] data = CommandResponseUtil.getDataAsBytes(res);
    try {
      // The false flag is the only difference from disassembledCode, which passes true for the
      // same bytes.
      return new CodeBuilder(data).build(false);
    } catch(IllegalArgumentException e) {
      // If CodeBuilder rejects the bytes with IllegalArgumentException, they are returned as text
      // in the platform default charset, so a payload that is not a class still reaches the caller
      // as a string.
      return new String(data);
    }
  }
  
  /**
   * Fetches a JVM class from the agent and renders it as disassembled bytecode.
   */
  @Override
  public String disassembledCode(short sid, int agent, String clazz) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("clazz", new STRING(clazz));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, (byte)0x46, tmap.toBytes());
    CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30 * 1000);
    byte[] data = CommandResponseUtil.getDataAsBytes(res);
    try {
      // Same bytes and the same text fallback as classTypes; only the flag passed to build
      // differs.
      return new CodeBuilder(data).build(true);
    } catch(IllegalArgumentException e) {
      return new String(data);
    }
  }
  
  /**
   * Fetches a JVM class from the agent and decompiles it to Java source.
   */
  @Override
  public String decompiledCode(short sid, int agent, String clazz) throws DataServerException {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("clazz", new STRING(clazz));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, (byte)0x46, tmap.toBytes());
    CommandResponse res = DataServerCommandCaller.call(sid, commandRequest, 30 * 1000);
    byte[] data = CommandResponseUtil.getDataAsBytes(res);
    // There is no fallback here: any exception from this call propagates to the caller instead of
    // the raw bytes being returned as text.
    return JenniferDecompiler.decompile(data);
  }
  
  /**
   * Same request as the three methods above, but read through callResponsePacket and returned as a
   * stream over the payload. The caller interprets the bytes.
   */
  @Override
  public ByteArrayInputStream downloadClass(short sid,
                                            int agent,
                                            String clazz) throws DataServerException  {
    TMAP tmap = new TMAP();
    tmap.put("agent", new INT(agent));
    tmap.put("clazz", new STRING(clazz));
    CommandRequest commandRequest = new CommandRequest((short)0x00a0, 
                                                       (byte)0x46, 
                                                       tmap.toBytes());
    DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30 * 1000);
    return PacketUtil.getDataAsStream(res);    
  }
}
