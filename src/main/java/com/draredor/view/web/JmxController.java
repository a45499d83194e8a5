/*
 * Serves database connection-pool monitoring data as JSON. Each endpoint turns request parameters
 * into the shapes DBConnectionPoolService expects, calls it with the data-server id sid, and
 * reshapes the answer into plain lists or maps for Spring to serialize. The service input is a
 * TLIST of TMAPs, each carrying oids and a time window. Both metric endpoints split stime..etime
 * into interval-sized slices, one map per slice. They pre-seed one result row per slice holding
 * the slice start, so the service's answers are matched to rows by position.
 */
package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.DBConnectionPoolService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.lang.DOUBLES;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/jmx")
public class JmxController extends BaseController {

    @Autowired
    private DBConnectionPoolService jmxService;

    /**
     * Pairs each pool name with its JMX flag by index, so list and jmxList must be the same
     * length. A null service answer yields an empty list.
     */
    @RequestMapping(value = "/pool")
    @ResponseBody
    public List<Map<String, Object>> getAlivePoolNames(@RequestParam short sid, @RequestParam int oid, @RequestParam long stime, @RequestParam long etime) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        Map<String, Object> data = jmxService.getAlivePoolNames(sid, oid, stime, etime);
        if (data != null) {
            String[] list = (String[]) data.get("list");
            byte[] jmxList = (byte[]) data.get("jmxList");
            for (int i = 0; i < list.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", list[i]);
                // A zero byte marks a pool as JMX; for example, jmxList {0,1} gives isJmx true,
                // then false.
                map.put("isJmx", jmxList[i] == 0);
                result.add(map);
            }
        }
        return result;
    }

    /**
     * Returns one row per time slice: the slice start followed by the requested values. The
     * functions and metrics arrays run parallel to oids, and each entry is a semicolon-separated
     * list. For example, oids {7}, functions {"avg;max"} and metrics {"0;2"} append four values
     * per row: avg[0], avg[2], max[0], max[2].
     */
    @RequestMapping(value = "/metrics")
    @ResponseBody
    public List<List<Object>> getIndividualMetrics(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime, @RequestParam long interval, @RequestParam(value = "oids[]") int[] oids, @RequestParam(value = "functions[]") String[] functions, @RequestParam(value = "metrics[]") String[] metrics) throws DataServerException {
        List<List<Object>> result = new ArrayList<List<Object>>();
        TLIST params = new TLIST();
        // An interval of -1 means a single slice covering the whole range.
        if (interval == -1) {
            TMAP param = new TMAP();
            param.put("oids", new INTS(oids));
            param.put("stime", new LONG(stime));
            param.put("etime", new LONG(etime));
            params.add(param);
            List<Object> arr = new ArrayList<Object>();
            arr.add(stime);
            result.add(arr);
        } else {
            // The ceiling keeps a final partial slice. For example, stime 0, etime 250 and
            // interval 100 give 3 slices starting at 0, 100 and 200; the last one ends at 300,
            // past etime.
            int timeCount = (int) Math.ceil((double) (etime - stime) / interval);
            for (int i = 0; i < timeCount; i++) {
                long tmpStime = stime + (i * interval);
                long tmpEtime = tmpStime + interval;
                TMAP param = new TMAP();
                param.put("oids", new INTS(oids));
                param.put("stime", new LONG(tmpStime));
                param.put("etime", new LONG(tmpEtime));
                params.add(param);
                List<Object> arr = new ArrayList<Object>();
                arr.add(tmpStime);
                result.add(arr);
            }
        }

        Map<String, Object> data = jmxService.getIndividualMetrics(sid, params);
        TLIST datas = (TLIST) data.get("list");
        // Rows are matched by position, so row i takes its values from datas.get(i), in the order
        // the slices were sent.
        for (int i = 0; i < datas.size(); i++) {
            List<Object> arr = result.get(i);
            TMAP level1 = (TMAP) datas.get(i);
            for (int j = 0; j < oids.length; j++) {
                String[] tmpFunctions = functions[j].split(";");
                String[] tmpMetrics = metrics[j].split(";");
                // Per-slice results are keyed by the oid written as a decimal string.
                TMAP level2 = (TMAP) level1.get("" + oids[j]);
                for (int k = 0; k < tmpFunctions.length; k++) {
                    DOUBLES level3 = (DOUBLES) level2.get(tmpFunctions[k]);
                    for (int l = 0; l < tmpMetrics.length; l++) {
                        int ll = Integer.parseInt(tmpMetrics[l].trim());
                        // Each metric entry is an index into the DOUBLES array. A missing function
                        // result contributes 0 for every requested index, so the row keeps a fixed
                        // column layout.
                        arr.add(level3 == null ? 0 : level3.value[ll]);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same slicing as the individual endpoint, but the service merges all oids into one
     * set of figures per slice.
     */
    @RequestMapping(value = "/metrics/group")
    @ResponseBody
    public List<Map<String, Object>> getMergedMetrics(@RequestParam short sid, @RequestParam long stime, @RequestParam long etime, @RequestParam long interval, @RequestParam(value = "oids[]") int[] oids) throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        TLIST params = new TLIST();
        if (interval == -1) {
            TMAP param = new TMAP();
            param.put("oids", new INTS(oids));
            param.put("stime", new LONG(stime));
            param.put("etime", new LONG(etime));
            params.add(param);
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("time", stime);
            result.add(row);
        } else {
            int timeCount = (int) Math.ceil((double) (etime - stime) / interval);
            for (int i = 0; i < timeCount; i++) {
                long tmpStime = stime + (i * interval);
                long tmpEtime = tmpStime + interval;
                TMAP param = new TMAP();
                param.put("oids", new INTS(oids));
                param.put("stime", new LONG(tmpStime));
                param.put("etime", new LONG(tmpEtime));
                params.add(param);
                Map<String, Object> row = new HashMap<String, Object>();
                row.put("time", tmpStime);
                result.add(row);
            }
        }

        Map<String, Object> data = jmxService.getMergedMetrics(sid, params);
        TLIST datas = (TLIST) data.get("list");
        for (int i = 0; i < datas.size(); i++) {
            Map<String, Object> row = result.get(i);
            DOUBLES values = (DOUBLES) datas.get(i);
            // Positions 0 to 3 are read as average active, average idle, average configured and
            // maximum active connections. A null slice gives zeros.
            row.put("avgActiveConnection", values == null ? 0 : values.value[0]);
            row.put("avgIdleConnection", values == null ? 0 : values.value[1]);
            row.put("avgConfiguredConnection", values == null ? 0 : values.value[2]);
            row.put("maxActiveConnection", values == null ? 0 : values.value[3]);
        }
        return result;
    }

}
