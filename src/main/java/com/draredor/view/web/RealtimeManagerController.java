/*
 * Serves JSON endpoints under /manager that save and list business oids for each sid, either
 * shared or scoped to the logged-in user, and hands all storage to BusinessService. The
 * user-scoped endpoints read a LoginUser from the session attribute "jennifer5user", so they need
 * a logged-in session. The GET list endpoints match only requests carrying format=json.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.util.RequestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.TableHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

@Controller
@RequestMapping("/manager")
public class RealtimeManagerController extends BaseController {

  @Autowired private BusinessService businessService;

  /**
   * Stores the oids for the sid with no user scope. The POST answers with an empty body.
   */
  @RequestMapping(value = "/business/save", method = RequestMethod.POST)
  @ResponseBody
  public void save(@RequestParam short sid, @RequestParam int[] oids) {
    businessService.save(sid, oids);
  }

  @RequestMapping(
      value = "/business/list",
      method = RequestMethod.GET,
      params = "format=json"
      )
  @ResponseBody
  public int[] getRealtimeManagerBizList(@RequestParam short sid) throws DataServerException {
    int[] oids = businessService.list(sid);

    // When list returns null, the level-1 oids for the sid are returned instead, so a sid still
    // gets a default set.
    if (oids == null) {
      oids = businessService.getLevel1Oids(sid).value;
    }

    return oids;
  }

  @RequestMapping(
      value = "/business/listForMultiSid",
      method = RequestMethod.GET,
      params = "format=json")
  @ResponseBody
  public Map<Short, List<Integer>> getRealtimeManagerBizListForSids(@RequestParam short[] sids)
      throws DataServerException {
    // Builds one list per requested sid from the bizId column of the sid's group tree table; a
    // repeated sid overwrites its earlier entry.
    Map<Short, List<Integer>> result = new HashMap<>();
    for (short sid : sids) {
      List<Integer> list = new ArrayList<>();
      TableHelper helper = new TableHelper(businessService.groupTreeList(sid));
      String bizIdKey = "bizId";

      if (helper != null) {
        // Rows are read in table order, so a three-row table yields three bizId values in that
        // order.
        for (int j = 0; j < helper.size(); j++) {
          list.add(helper.intValue(j, bizIdKey));
        }
      }

      result.put(sid, list);
    }

    return result;
  }

  @RequestMapping(
      value = "/realtime/business/save",
      method = RequestMethod.POST)
  @ResponseBody
  public void save(@RequestParam short sid, @RequestParam int[] oids, WebRequest request)
      throws IOException {

    // If the session has no such attribute, user is null and getId throws a NullPointerException.
    LoginUser user =
        (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
    // Unlike the two-argument save, this overload stores the oids under the user's ID.
    businessService.save(user.getId(), sid, oids);
  }

  @RequestMapping(
      value = "/realtime/business//list",
      method = RequestMethod.GET,
      params = "format=json")
  @ResponseBody
  public Map<Short, int[]> list(@RequestParam short[] sids, WebRequest request)
      throws DataServerException {
    LoginUser user =
      (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
    Map<Short, int[]> result = new HashMap<>();

    for (short sid : sids) {
      // The user's oids for the sid are stored as returned, null included; this endpoint does not
      // fall back to level-1 oids.
      int [] oids = this.businessService.list(user.getId(), sid);
      result.put(sid, oids);
    }

    return result;
  }
}
