/*
 * Backs the topology view in two ways: it stores and reads per-user saved layouts, the last
 * location and a map time setting, and it fetches topology data from a data server. Every method
 * except search passes its arguments straight to the injected TopologyDao and returns what the DAO
 * gives. search builds a 710/30 request from the time alone and reads the reply as a TLIST. The
 * DAO-backed methods take a userId and no sid, while search takes a sid and no user.
 */
package com.draredor.view.service.perf;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.dao.TopologyDao;

import jennifer.lang.LONG;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopologyServiceImpl implements TopologyService {

  /**
   * Set by Spring injection; every method except search dereferences it, so the service only works
   * once the container has built it.
   */
  @Autowired
  private TopologyDao topologyDao;

  @Override
  public JSONArray readSaveList(String userId) throws JSONException {
    return topologyDao.readSaveList(userId);
  }

  /**
   * DataServerException from the call propagates unchanged, and nothing from the DAO is used here.
   */
  public TLIST search(short sid, long time) throws DataServerException {
    TMAP param = new TMAP();
        param.put("time", new LONG(time));

        // Command 710/30 with only a "time" entry. The reply is read through callResponsePacket
        // and PacketUtil, not the CommandResponse path the other services use.
        CommandRequest request = new CommandRequest((short) 710, (byte) 30, param.toBytes());
        // Uses the same 30000 limit as the other data-server services.
        DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, request, 30000);
    return PacketUtil.getDataAsTLIST(res);
  }

  @Override
  public void saveLocation(String userId, short[] selectedItems, String filterName, float nodeScale,
                           boolean displayAllName, JSONObject locationInfo, String overlabName)
                           throws JSONException {
    // All arguments are passed to the DAO unchanged, with no checks here.
    topologyDao.saveLocation(userId, selectedItems, filterName, nodeScale, displayAllName,
        locationInfo, overlabName);
  }

  @Override
  public JSONObject readLocation(String userId) throws JSONException {
    // readLocation returns the DAO's last saved location for the user.
    return topologyDao.readLastLocation(userId);
  }

  /**
   * The entry to remove is picked by the savedAt string together with userId, so callers must pass
   * the same savedAt text they read back.
   */
  @Override
  public void delete(String userId, String savedAt) throws JSONException {
    topologyDao.delete(userId, savedAt);
  }

  @Override
  public void saveMapConfigTimeMin(String userId, int mapConfigTimeMin) throws JSONException {
    topologyDao.saveMapConfigTimeMin(userId, mapConfigTimeMin);
  }

  @Override
  public int readMapConfigTimeMin(String userId) throws JSONException {
    // The int setting is returned exactly as the DAO reads it, with no default or range check
    // here.
    return topologyDao.readMapConfigTimeMin(userId);
  }

}
