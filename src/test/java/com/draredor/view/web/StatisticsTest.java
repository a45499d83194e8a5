/*
 * Tests two statistic endpoints against data queued on standIn. The application statistic runs as
 * a session: the key request returns a session key, and each data request with that key returns
 * one part. The first part reports more to come, and the second carries the merged rows. The
 * monthly total reads one row a day and reduces the days to an average, a maximum and a sum.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.record.ApplicationStatistic;
import com.draredor.data.viewdata.NameAndStatistic;
import com.draredor.data.viewdata.PartialResponseBySession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.LONG;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Statistics: an application statistic session merges the records of one name and hands the
 * merged rows over in its last part; the monthly system total averages the days and keeps the
 * highest max TPS.
 */
public class StatisticsTest extends WebappTestSupport {

	@Test
	public void applicationStatisticAndMonthlyTotal() throws Exception {
		MockHttpSession session = login();
		standIn.loadViewData(739, 1, "ds-session");
		// Two records of /order merge into one row: 4+1 = 5 calls, response-time sums 400+600 =
		// 1000 giving an average of 1000/5 = 200.0, and the larger maximum, 600.
		standIn.loadViewData(739, 2, new PartialResponseBySession<List<NameAndStatistic<ApplicationStatistic>>>(false, 1.0,
				new ArrayList<NameAndStatistic<ApplicationStatistic>>(Arrays.asList(record("/order", 4, 400, 200), record("/order", 1, 600, 600)))));

		// The key comes back as the plain response body and must be sent with each data request.
		String key = mvc.perform(post("/analysis/service/application/key").session(session).param("oidsBySid", "{\"1000\":[7]}")
				.param("otype", "1").param("stime", "0").param("etime", "2000")).andReturn().getResponse().getContentAsString();
		mvc.perform(post("/analysis/service/application/data").session(session).param("sessionKey", key))
			.andExpect(jsonPath("$.hasNext").value(true));
		mvc.perform(post("/analysis/service/application/data").session(session).param("sessionKey", key))
			.andExpect(jsonPath("$.hasNext").value(false))
			.andExpect(jsonPath("$.partialData[0].name").value("/order"))
			.andExpect(jsonPath("$.partialData[0].count").value(5))
			.andExpect(jsonPath("$.partialData[0].averageResponseTime").value(200.0))
			.andExpect(jsonPath("$.partialData[0].maxResponseTime").value(600));

		// oid, interval start, then the summary metrics in the order asked for
		TABLE days = new TABLE(new String[] { "oid", "intervalStartTime", "m0", "m1", "m2", "m3", "m4", "m5", "m6" });
		// Three days with every metric set to 10, 20 and 30 in turn: averaged that is 20.0, the
		// highest is 30.0 and the sum is 60.0, the values asserted below.
		for (int day = 0; day < 3; day++) {
			TYPE[] row = new TYPE[9];
			row[0] = new INT(0);
			// Rows start one day, 86400000 ms, apart.
			row[1] = new LONG(1709251200000L + day * 86400000L);
			for (int j = 2; j < 9; j++) {
				row[j] = new DOUBLE(10 * (day + 1));
			}
			days.add(row);
		}
		standIn.load(550, 63, days);
		mvc.perform(get("/statistic/monthlySystem/total").session(session).param("format", "json").param("sid", "1000")
				.param("sdate", "20240301").param("edate", "20240303").param("startTimeInDay", "0").param("endTimeInDay", "86400000"))
			.andExpect(jsonPath("$[0].service_count").value(20.0))
			.andExpect(jsonPath("$[0].max_tps").value(30.0))
			.andExpect(jsonPath("$[0].total_service_count").value(60.0));
	}

	/**
	 * Builds one named record with only the call count, response-time sum and maximum set, the
	 * fields the merge is checked on.
	 */
	private static NameAndStatistic<ApplicationStatistic> record(String name, int calls, long responseTimeSum, int maxResponseTime) {
		ApplicationStatistic statistic = new ApplicationStatistic();
		statistic.callCount = calls;
		statistic.responseTimeSum = responseTimeSum;
		statistic.maxResponseTime = maxResponseTime;
		NameAndStatistic<ApplicationStatistic> record = new NameAndStatistic<ApplicationStatistic>();
		record.nameOrNull = name;
		record.statistic = statistic;
		return record;
	}
}
