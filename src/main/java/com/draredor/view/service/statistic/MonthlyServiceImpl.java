/*
 * Builds a month-over-month summary for one metric. findWithBefore reads year, month and an hour
 * window from the search, then calls findByMonth for that month and for the preceding one.
 * findByMonth walks every day of the month and asks the data server, through eachDayOfMonth
 * (command 550, subcode 20), for that day's series, adding up the values inside the window. The
 * resulting sums, averages and maxima, plus their relative changes from diff, are formatted into a
 * map of strings.
 */
package com.draredor.view.service.statistic;

import com.draredor.handler.PacketUtil;
import com.draredor.view.config.Configure;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.domain.Search;
import com.draredor.view.service.mng.AgentService;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import jennifer.lang.LONG;
import jennifer.lang.NUMBERA;
import jennifer.lang.STRING;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;
import jennifer.util.Cast;
import jennifer.util.DateConvertor;
import jennifer.util.DateUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonthlyServiceImpl implements MonthlyService {
	
	@Autowired private AgentService agentListService;

	@Override
	public Map<String,Object> findWithBefore(Search search) throws DataServerException {
		int year   = new Cast(search.getParam().get("year")).cint();
		int month  = new Cast(search.getParam().get("month")).cint();
		int fromHour = new Cast(search.getParam().get("fromHour")).cint();
		int toHour = new Cast(search.getParam().get("toHour")).cint();
		// A backwards window collapses to the single hour fromHour; from 14 to 9 reads only hour
		// 14.
		if(fromHour > toHour) {
			toHour = fromHour;
		}
		
		double[] current = findByMonth(year, month, fromHour, toHour, search);
		// Year must be adjusted before month, because it tests the original month: month 1 of year
		// Y becomes month 12 of Y-1, while month 5 of Y becomes month 4 of Y.
		year = (month == 1) ? year - 1 : year;
		month = (month == 1) ? 12 : month -1;
		double[] before = findByMonth(year, month, fromHour, toHour, search);

		Map<String,Object> result = new HashMap<String,Object>();
		NumberFormat f1 = NumberFormat.getNumberInstance();
		// Keys take the metric name that Configure.getMxConst() maps to the search's mxid, with
		// the prefix "before_" for the prior month, no prefix for the current month, and "diff_"
		// for the change.
		result.put("before_"+Configure.getMxConst().get(search.getMxid())+"_sum", f1.format(before[0]));
		result.put("before_"+Configure.getMxConst().get(search.getMxid())+"_avg", f1.format(before[1]));
		result.put("before_"+Configure.getMxConst().get(search.getMxid())+"_max", f1.format(before[2]));
		result.put(Configure.getMxConst().get(search.getMxid())+"_sum", f1.format(current[0]));
		result.put(Configure.getMxConst().get(search.getMxid())+"_avg", f1.format(current[1]));
		result.put(Configure.getMxConst().get(search.getMxid())+"_max", f1.format(current[2]));
		// The percent format multiplies by 100, so a diff of 0.25 is shown as 25%.
		NumberFormat f = NumberFormat.getPercentInstance();
		result.put("diff_"+Configure.getMxConst().get(search.getMxid())+"_sum", f.format(diff(before[0], current[0])));
		result.put("diff_"+Configure.getMxConst().get(search.getMxid())+"_avg", f.format(diff(before[1], current[1])));
		result.put("diff_"+Configure.getMxConst().get(search.getMxid())+"_max", f.format(diff(before[2], current[2])));
		
		return result;
	}
	
	private double[] findByMonth(int year, int month, int fromTime , int toTime, Search search) throws DataServerException {
		// The day count of the month sets both how many days are queried and the divisor of the
		// average.
		int actualMaximum = DateUtils.getMaximum(year, month);
		long stime = 0;
		NUMBERA r;
		double sum = 0;
		double max = 0;

		for(int i = 1 ; i <= actualMaximum; i++) {
			stime = DateUtils.compactDate(year, month, i, false).getTime();
			r = eachDayOfMonth(search.getSid(), search.getStoreKey().getKey(), DateConvertor.getDateFormat(stime));
			// A day with a null reply adds nothing but still counts in the divisor, which pulls
			// the average down.
			if(r != null) {
				double val = 0;
				for(int j = fromTime ; j <= toTime; j++) {
					// Hours are 1-based: hour j is read from index j-1, so hours 9..18 read
					// indices 8..17.
					val = r.longValue(j -1);
					sum += val;
					if(max < val) {
						max = val;
					}
				}
			}
		}

		// The average is the window total divided by the days in the month, truncated by the int
		// cast: a sum of 100 over 30 days gives 3.0, not 3.33. The max starts from 0.
		return new double[]{sum, (int) (sum / actualMaximum), max};
	}

	/**
	 * Returns the change as a fraction of before, so 80 to 100 gives 0.25. When before is 0 there
	 * is no base, and the current value itself is returned, so 0 to 5 gives 5, shown as 500%.
	 */
	private double diff(double before, double current) {
		double diff = 1;
		if(before == 0) {
			diff = (current == 0) ? 0 : current;
		} else {
			diff = ((current - before) / before);
		}

		return diff;
	}

	/**
	 * Fetches one day's series for the store key from the data server at sid, sending the date as
	 * a string in DateConvertor's format.
	 */
	private NUMBERA eachDayOfMonth(short sid, long key, String date) throws DataServerException {
		TMAP param = new TMAP();
		param.put("date", new STRING(date));
		param.put("skey", new LONG(key));

		CommandRequest commandRequest = new CommandRequest((short) 550, (byte) 20, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30000);

		return (NUMBERA) PacketUtil.getDataAsTYPE(res);
	}
}
