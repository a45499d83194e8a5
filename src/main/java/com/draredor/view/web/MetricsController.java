/*
 * Answers metric catalog queries as JSON, delegating to StandardMetrics, RealtimeMetrics, MxDef
 * and SecondUnitMetricEventGenerator, and keeps no state of its own. It returns standard metric
 * lists per group, optionally with their value mergers (average and maximum, or sum); a triple of
 * flags on where a metric id is available; and the names and ids of the metrics that the
 * per-second event generator can produce for a given type.
 */
package com.draredor.view.web;

import com.draredor.data.core.SecondUnitMetricEventGenerator;
import com.draredor.handler.perf.MetricValueMergers;
import com.draredor.view.constant.RealtimeMetrics;
import com.draredor.view.constant.StandardMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.def.MxDef;
import jennifer.util.IntEnumeration;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/metrics")
public class MetricsController extends BaseController {
	/**
	 * Matches only when the request carries format=json.
	 */
	@RequestMapping(value="/{group}", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public List<String[]> group(@PathVariable String group) {
		return StandardMetrics.get(group);
	}

	@RequestMapping(value="/avg_max/{group}", method=RequestMethod.GET)
	@ResponseBody
	public List<String[]> avgMaxGroup(@PathVariable String group) {
		return StandardMetrics.get(group, MetricValueMergers.AVG, MetricValueMergers.MAX);
	}

	@RequestMapping(value="/sum/{group}", method=RequestMethod.GET)
	@ResponseBody
	public List<String[]> sumGroup(@PathVariable String group) {
		return StandardMetrics.get(group, MetricValueMergers.SUM);
	}

	@RequestMapping(value="/access", method=RequestMethod.GET)
	@ResponseBody
	public boolean[] isRealtimeIsStandard(String type, short mxid) {
		// Index 0 holds realtime availability for the type, index 1 standard availability for the
		// type, and index 2 domain-level availability.
		boolean[] accessValues = new boolean[3];
		
		accessValues[0] = RealtimeMetrics.isInclude(type, mxid);
		// these two metrics are always available in realtime
		if(mxid==MxDef.service_rate || mxid==MxDef.service_time)
			accessValues[0] = true;
		accessValues[1] = StandardMetrics.isInclude(type, mxid);
		accessValues[2] = StandardMetrics.isDomainInclude(mxid);
		return accessValues;
	}

	@RequestMapping(value="/realtime", params="format=json", method=RequestMethod.GET)
	@ResponseBody
	public List<Map<String, Object>> group(@RequestParam byte type) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		// Walks every id in MxDef.names, maps it to its name and back to its id, and keeps only
		// the ids the per-second generator supports for the type. Each result is a map of the form
		// {key: name, value: id}.
		IntEnumeration keys = MxDef.names.keys();
		while (keys.hasMoreInt()) {
			String key = MxDef.names.getName(keys.nextInt());
			int value = MxDef.names.getKey(key);
			if (SecondUnitMetricEventGenerator.isGeneratable(type, (short)value)) {
				Map<String, Object> metric = new HashMap<String, Object>();
				metric.put("key", key);
				metric.put("value", value);
				result.add(metric);
			}
		}
		
		return result;
	}
}
