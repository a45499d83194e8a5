/*
 * Spring MVC controller under /responseRule that turns request parameters into calls on
 * ResponseRuleService, each scoped by a numeric sid. It covers four groups: response-rule
 * properties, response-rule rows, "plc" entries addressed by seq, and "ddos" repetitive-call
 * settings addressed by agent oids. Handlers do little more than default absent arrays, loop or
 * branch before delegating. Results go straight into the response body, and any
 * DataServerException from the service propagates to the caller.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.ResponseRule;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.mng.ResponseRuleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/responseRule")
public class ResponseRuleController extends BaseController {
    @Autowired
    private ResponseRuleService responseRuleService;

    @RequestMapping(value = "/property", params = "format=json")
    @ResponseBody
    public Map<String, Object> propertyBySid(@RequestParam short sid) throws DataServerException {
        // Reads the same service list as listBySid but passes it to a different ViewFormatHelper
        // formatter, so the two endpoints expose one stored list in two shapes.
        return new ViewFormatHelper().formatResponseRulePropertyToList(
                responseRuleService.list(sid));
    }

    @RequestMapping(value = "/property/save")
    @ResponseBody
    public void saveProperty(@RequestParam short sid,
            @RequestParam int badResponseService, @RequestParam int badResponseSql,
            @RequestParam int badResponseTxcall) throws DataServerException {
        // The three badResponse values are forwarded unchanged. The handler returns void, so the
        // client gets an empty body and learns of a failure only through an exception.
        responseRuleService.saveConfig(sid, badResponseService, badResponseSql,
                badResponseTxcall);
    }

    @RequestMapping(value = "/list", params = "format=json")
    @ResponseBody
    public List<ResponseRule> listBySid(@RequestParam short sid)
            throws DataServerException {
        return new ViewFormatHelper().formatResponseRuleToList(
                responseRuleService.list(sid));
    }

    @RequestMapping(value = "/save")
    @ResponseBody
    public boolean save(@RequestParam short sid, @ModelAttribute ResponseRule responseRule)
            throws DataServerException {
        return responseRuleService.save(sid, responseRule);
    }

    @RequestMapping("/update")
    @ResponseBody
    public boolean update(@RequestParam short sid, @RequestParam long delRowId,
            @ModelAttribute ResponseRule responseRule) throws DataServerException {
        // An update is a removal of delRowId followed by saving the submitted rule as a new row.
        // If the removal reports false, nothing is saved and false is returned.
        boolean isDel = responseRuleService.remove(sid, delRowId);
        if (isDel) {
            return responseRuleService.save(sid, responseRule);
        }
        return false;
    }

    @RequestMapping("/remove")
    @ResponseBody
    public boolean remove(@RequestParam short sid, @RequestParam long rowid)
            throws DataServerException {
        return responseRuleService.remove(sid, rowid);
    }

    @RequestMapping(value = "/plc/list/v2", params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getPlcListV2(@RequestParam short sid)
            throws DataServerException {
        return responseRuleService.getPlcListV2(sid);
    }

    @RequestMapping(value = "/plc/group/v2", params = "format=json")
    @ResponseBody
    public Map<String, List<Map<String, Object>>> getPlcGroupListV2(@RequestParam short sid,
            @RequestParam int seq)
            throws DataServerException {
        return responseRuleService.getPlcGroupV2(sid, seq);
    }

    @RequestMapping(value = "/plc/set/v2")
    @ResponseBody
    public boolean setPlcV2(@RequestParam short sid,
            @RequestParam(required = false, value = "oids[]") int[] oids,
            @RequestParam int activeLimit,
            @RequestParam byte rejectType,
            @RequestParam String rejectMessage,
            @RequestParam String rejectUrl,
            @RequestParam(required = false, defaultValue = "-1") int seq,
            @RequestParam(required = false, value = "highActiveLimit[]") int[] highActiveLimit,
            @RequestParam(required = false, value = "highPatterns[]") String[] highPatterns,
            @RequestParam(required = false, value = "lowActiveLimit[]") int[] lowActiveLimit,
            @RequestParam(required = false, value = "lowPatterns[]") String[] lowPatterns)
            throws DataServerException {
        // When no oids are selected the parameter is absent, and null becomes an empty array so
        // the service always gets a non-null oids array. The high/low limit and pattern arrays are
        // not defaulted and may still arrive as null.
        if (oids == null) {
            oids = new int[0];
        }
        // seq chooses between create and edit: the default -1, used when no seq is sent, adds a
        // new entry, while any other value, e.g. seq=3, updates the entry with that sequence
        // number.
        if (seq == -1) {
            return responseRuleService.addPlcDataV2(
                    sid, oids, activeLimit, rejectType, rejectMessage, rejectUrl,
                    highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
        } else {
            return responseRuleService.updatePlcDataV2(
                    sid, oids, seq, activeLimit, rejectType, rejectMessage, rejectUrl,
                    highActiveLimit, highPatterns, lowActiveLimit, lowPatterns);
        }
    }

    @RequestMapping("/plc/remove/v2")
    @ResponseBody
    public boolean removePlcV2(@RequestParam short sid, @RequestParam int seq)
            throws DataServerException {
        return responseRuleService.removePlcDataV2(sid, seq);
    }

    @RequestMapping(value = "/ddos/save")
    @ResponseBody
    public boolean saveDdosSetting(@RequestParam short sid,
            @RequestParam("oids[]") int[] oids,
            @RequestParam int measureTime,
            @RequestParam int callCount,
            @RequestParam byte rejectType,
            @RequestParam String rejectMessage,
            @RequestParam String rejectUrl,
            @RequestParam(value = "allowIpAddresses[]", required = false) String[] allowIpAddresses,
            @RequestParam(value = "blockIpAddresses[]", required = false) String[] blockIpAddresses) throws DataServerException {
        // Unlike setPlcV2, oids is required here. Each oid gets the same settings through its own
        // service call, and missing IP lists become empty arrays. The handler returns true once
        // the loop finishes, so a failure shows only as an exception thrown midway, after the
        // earlier oids were already saved.
        for (int i = 0; i < oids.length; i++) {
            responseRuleService.saveRepetitiveCallSetting(sid, oids[i], measureTime, callCount, rejectType,
                    rejectMessage, rejectUrl, allowIpAddresses == null ? new String[0] : allowIpAddresses,
                    blockIpAddresses == null ? new String[0] : blockIpAddresses);
        }
        return true;
    }

    @RequestMapping(value = "/ddos/remove")
    @ResponseBody
    public boolean removeDdosSetting(@RequestParam short sid, @RequestParam("oids[]") int[] oids) throws DataServerException {
        // Removes the setting for each oid in turn and returns true once every call has completed
        // without throwing.
        for (int i = 0; i < oids.length; i++) {
            responseRuleService.removeRepetitiveCallSetting(sid, oids[i]);
        }
        return true;
    }

    @RequestMapping(value = "/ddos/list")
    @ResponseBody
    public List<Map<String, Object>> getDdosSettings(@RequestParam short sid) throws DataServerException {
        return responseRuleService.getRepetitiveCallSettings(sid);
    }

    @RequestMapping(value = "/ddos/ips")
    @ResponseBody
    public List<Map<String, Object>> getBlockedIpList(@RequestParam short sid, @RequestParam int oid) throws DataServerException {
        return responseRuleService.getBlockedIpList(sid, oid);
    }
}
