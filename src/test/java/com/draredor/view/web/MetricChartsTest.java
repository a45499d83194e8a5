/*
 * Checks that chart and download endpoints turn data-server replies into the JSON, CSV and file
 * bodies the pages use. Each test loads typed values into standIn before the request. The
 * expectations fix how those values are indexed, timed, ranked, rounded and averaged on the way
 * out.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.vo.TimeAndValue;

import java.util.ArrayList;
import java.util.List;

import jennifer.lang.DOUBLES;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.lang.TYPE;
import jennifer.lang.TYPE_MAP;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Metric charts and standard data: standard five-minute series, searched metrics, the local metric
 * catalogue and the raw and CSV downloads.
 */
public class MetricChartsTest extends WebappTestSupport {

	@Test
	public void standardAndSearchedMetrics() throws Exception {
		MockHttpSession session = login();
		// 288 five-minute slots make a day (288 × 5 = 1440 minutes). The row comes back in slot
		// order, with unset slots as 0, as the check of slot 287 shows.
		int[] day = new int[288];
		day[0] = 5;
		day[1] = 9;
		standIn.load(550, 30, new INTS(day));
		mvc.perform(get("/standard/five").session(session).param("sid", "1000").param("otype", "1").param("oid", "65537")
			.param("mxid", "301").param("time1", "1700000000000").param("time2", "1700000000000"))
			.andExpect(jsonPath("$[0][0]").value(5)).andExpect(jsonPath("$[0][1]").value(9)).andExpect(jsonPath("$[0][287]").value(0));

		// Nested as metrics, then instances, then rows of doubles: one metric, one instance and
		// one row of two values.
		TLIST rows = new TLIST();
		rows.add(new DOUBLES(new double[] { 1.5, 2.25 }));
		TLIST instances = new TLIST();
		instances.add(rows);
		TLIST metrics = new TLIST();
		metrics.add(instances);
		standIn.load(550, 60, metrics);
		// The second value's time is startTime plus one 5-minute interval: 1700000000000 + 300000
		// = 1700000300000.
		mvc.perform(get("/db/metrics").session(session).param("format", "json").param("sid", "1000").param("startTime", "1700000000000")
			.param("endTime", "1700000600000").param("intervalInMinute", "5").param("otypeList", "1").param("oidsList", "65537")
			.param("metricsList", "301").param("functionsList", "1").param("startIntervalIndex", "0").param("intervalCountLimit", "2"))
			.andExpect(content().string("[[1700000000000,1.5],[1700000300000,2.25]]"));

		// The catalogue lists name and id pairs; entry 1 is service_count with id 301.
		mvc.perform(get("/metrics/domain").session(session).param("format", "json"))
			.andExpect(jsonPath("$[1][0]").value("service_count")).andExpect(jsonPath("$[1][1]").value("301"));
	}

	/**
	 * The oid list, 65538 then 65537, sets the order of the instance rows, and the name map labels
	 * them. The first row's 90.126 belongs to tomcat02 and ranks first, rounded to two places as
	 * the string "90.13", ahead of tomcat01's 40.
	 */
	@Test
	public void topNInstances() throws Exception {
		standIn.load(550, 62, new INTS(new int[] { 65538, 65537 }));
		TYPE_MAP names = new TYPE_MAP();
		names.put(new INT(65537), new STRING("tomcat01"));
		names.put(new INT(65538), new STRING("tomcat02"));
		standIn.load(110, 52, names);
		TLIST instances = new TLIST();
		instances.add(rows(new DOUBLES(new double[] { 90.126 })));
		instances.add(rows(new DOUBLES(new double[] { 40 })));
		TLIST metrics = new TLIST();
		metrics.add(instances);
		standIn.load(550, 60, metrics);
		mvc.perform(get("/db/metrics/topn").session(login()).param("format", "json").param("sid", "1000").param("stime", "1700000000000")
			.param("etime", "1700000600000").param("otype", "1").param("oidList", "65537", "65538").param("metrics", "301")
			.param("rowFunction", "1").param("topNCount", "2").param("addMetrics", "").param("addRowFunctions", ""))
			.andExpect(jsonPath("$[0][0]").value("tomcat02")).andExpect(jsonPath("$[0][1]").value("90.13"))
			.andExpect(jsonPath("$[1][0]").value("tomcat01"));
	}

	/**
	 * One row for service hash 7 with count 4, sqlSum 200 and sqlCount 10. averageSqlCount is 10 /
	 * 4 = 2.5 and averageSqlTime is 200 / 10 = 20.0, so the SQL count is averaged per transaction
	 * and the time per SQL call.
	 */
	@Test
	public void applicationSeriesAveragesPerTransaction() throws Exception {
		TABLE rows = new TABLE(new String[] { "serviceHash", "count", "sqlSum", "sqlCount" });
		rows.add(new TYPE[] { new INT(7), new LONG(4), new LONG(200), new LONG(10) });
		standIn.load(650, 41, rows);
		standIn.load(570, 81, new TYPE_MAP());
		mvc.perform(get("/db/service").session(login()).param("format", "json").param("sid", "1000").param("stime", "1700000000000")
			.param("etime", "1700000600000").param("intervalInMinute", "5").param("serviceType", "1").param("oidList", "65537")
			.param("hashList", "7").param("startIntervalIndex", "0").param("intervalCountLimit", "2"))
			.andExpect(jsonPath("$[0].averageSqlCount").value(2.5)).andExpect(jsonPath("$[0].averageSqlTime").value(20.0));
	}

	/**
	 * Wraps one row of values in a list, the per-instance level of the metrics reply.
	 */
	private static TLIST rows(DOUBLES values) {
		TLIST rows = new TLIST();
		rows.add(values);
		return rows;
	}

	/**
	 * The raw download names the attachment after the name parameter and writes the point's 3.5
	 * between commas at the end of a line. The CSV download returns the posted text unchanged
	 * after three leading bytes.
	 */
	@Test
	public void rawAndCsvDownloads() throws Exception {
		MockHttpSession session = login();
		TimeAndValue point = new TimeAndValue();
		point.time = 1700000000000L;
		point.value = 3.5f;
		List<TimeAndValue> points = new ArrayList<TimeAndValue>();
		points.add(point);
		standIn.loadViewData(520, 10, points);
		mvc.perform(post("/download/raw").session(session).param("dateFormat", "YYYY-MM-DD HH:mm").param("name", "heap.csv").param("sid", "1000")
			.param("otype", "1").param("mxid", "408").param("oid", "65537").param("stime", "1700000000000").param("etime", "1700000600000"))
			.andExpect(header().string("Content-Disposition", "attachment; filename=\"heap.csv\""))
			.andExpect(content().string(containsString(",3.5,\n")));
		mvc.perform(post("/file/download/csv").session(session).param("name", "a.csv").param("csv", "time,value\n1,2\n"))
			.andExpect(content().bytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 't', 'i', 'm', 'e', ',', 'v', 'a', 'l', 'u', 'e', '\n', '1', ',', '2', '\n' }));
	}
}
