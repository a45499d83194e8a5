/*
 * Serves HTTP endpoints under /standard that return stored per-object metric series, either as
 * nested integer lists or as JSON array strings. The day and five-minute endpoints read one stored
 * array per day through StandardDataService, keyed by a StoreKey of object type, metric id and
 * object id. The month and 24-hour endpoints add those arrays across several objects. Period
 * endpoints instead query DBSearchService over a millisecond range split into daily intervals and
 * sum the per-instance rows slot by slot. The day, five-minute, month and 24-hour handlers pass
 * mxid through replaceMaid before building keys, so the id used for lookups can differ from the
 * one requested.
 */
package com.draredor.view.web;

import com.draredor.data.db.StoreKey;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.helper.ViewFormatHelper;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.service.perf.StandardDataService;
import com.draredor.view.util.JSONUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import jennifer.lang.DOUBLES;
import jennifer.lang.FLOATS;
import jennifer.lang.INTS;
import jennifer.lang.LONGS;
import jennifer.lang.NUMBERA;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;
import jennifer.util.DateConvertor;
import jennifer.util.DateUtils;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/standard")
public class StandardDataController extends BaseController {

    /**
     * Read only to build a ViewFormatHelper in the hashed-service period handler.
     */
    @Autowired
    private ServletContext servletContext;

    /**
     * Backs the period, range and multi-domain queries, which take millisecond bounds and an
     * interval in minutes.
     */
    @Autowired
    private DBSearchService dbSearchService;

    /**
     * Returns one day's stored array for a key and a formatted date string; the day and
     * five-minute handlers substitute zeros when it returns null, and sumOfDay counts null as
     * zero.
     */
    @Autowired
    private StandardDataService standardDataService;

    /**
     * Returns a single-element list holding the day that contains time1, so the client always gets
     * one row even when that day has no data.
     */
    @RequestMapping(value = "/min", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public List<List<Integer>> standardMinSingle(@RequestParam short sid,
                                                 @RequestParam byte otype,
                                                 @RequestParam int oid,
                                                 @RequestParam short mxid,
                                                 @RequestParam long time1) throws DataServerException {
        List<List<Integer>> result = new ArrayList<List<Integer>>();
        mxid = replaceMaid(mxid);
        // time1 is a millisecond timestamp turned into the day string that, together with sid and
        // the key, selects the stored array.
        String fromDate = DateConvertor.getDateFormat(time1);
        StoreKey skey = new StoreKey(otype,mxid,oid);

        NUMBERA from = standardDataService.getData(sid, skey, fromDate);
        if (from == null) {
            // empty day: 288 five-minute slots
            from = new INTS(new int[288]);
        }

        result.add(getIntList(from));

        return result;
    }

    /**
     * Works like /min but reads the five-minute store and may return two rows: the day of time1,
     * then the day of time2 only when their date strings differ. Days between the two are never
     * read.
     */
    @RequestMapping(value = "/five", method = {RequestMethod.GET, RequestMethod.POST})
    @ResponseBody
    public List<List<Integer>> standard5MinSingle(@RequestParam short sid,
                                                  @RequestParam byte otype,
                                                  @RequestParam int oid,
                                                  @RequestParam short mxid,
                                                  @RequestParam long time1,
                                                  @RequestParam long time2) throws DataServerException {
        List<List<Integer>> result = new ArrayList<List<Integer>>();
        mxid = replaceMaid(mxid);
        String fromDate = DateConvertor.getDateFormat(time1);
        String toDate = DateConvertor.getDateFormat(time2);
        StoreKey skey = new StoreKey(otype,mxid,oid);

        NUMBERA from = standardDataService.getData5Min(sid, skey, fromDate);
        // A missing day is padded to the same 288 zero slots as in /min, so both rows keep a
        // uniform length.
        if (from == null) {
            from = new INTS(new int[288]);
        }
        result.add(getIntList(from));

        // Comparing the formatted strings rather than the timestamps means two times on the same
        // day yield a single row.
        if(!fromDate.equals(toDate)) {
            NUMBERA to = standardDataService.getData5Min(sid, skey, toDate);
            if (to == null) {
                to = new INTS(new int[288]);
            }
            result.add(getIntList(to));
        }

        return result;
    }

    /**
     * Builds one total per day of the given month across all requested objects, each total being
     * sumOfDay of that object's stored array, and returns the totals as a JSON array.
     */
    @RequestMapping(value = "/month", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfMonth(@RequestParam short sid,
                                       @RequestParam byte otype,
                                       @RequestParam short mxid,
                                       @RequestParam int[] oids,
                                       @RequestParam int year,
                                       @RequestParam int month
    ) throws DataServerException {
        mxid = replaceMaid(mxid);

        // Slot i holds day i+1, and the length comes from DateUtils.getMaximum for the year and
        // month.
        int[] resultArray = new int[DateUtils.getMaximum(year, month)];

        for (int s = 0; s < oids.length; s++) {
            StoreKey storeKey = new StoreKey(otype,mxid,oids[s]);
            int[] intArry = new int[DateUtils.getMaximum(year, month)];

            int max = intArry.length;

            for (int i = 0; i < max; i++) {
                // Example: two oids whose stored arrays for day 3 sum to 40 and 15 give
                // resultArray[2] = 55; a day with no stored data adds 0 rather than failing.
                resultArray[i] += sumOfDay(standardDataService.getData(sid, storeKey, DateConvertor.getDateFormat(DateUtils.compactDate(year, month, i+1, false))));
            }
        }

        return JSONUtil.getArray(new INTS(resultArray)).toString();

    }

    /**
     * Answers a hashed service query over whole days given as yyyyMMdd strings, then reduces the
     * returned table to one column of long values through ViewFormatHelper.
     */
    @RequestMapping(value = "/period/service", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriodByHash(@RequestParam short sid,
                                              @RequestParam byte otype,
                                              @RequestParam int[] oids,
                                              @RequestParam byte serviceType,
                                              @RequestParam String sdate,
                                              @RequestParam String edate,
                                              @RequestParam int intervalInMinute,
                                              @RequestParam int hash,
                                              @RequestParam String columnName) throws DataServerException {
        // Starting at interval 0 with Integer.MAX_VALUE as the count limit leaves the number of
        // intervals bounded only by the time range.
        int startIntervalIndex = 0;
        int intervalCountLimit = Integer.MAX_VALUE;
        // Year, month and day are cut from fixed positions 0-4, 4-6 and 6 onward, so a string not
        // in yyyyMMdd form throws NumberFormatException or StringIndexOutOfBoundsException.
        long stime = DateUtils.compactDate(Integer.parseInt(sdate.substring(0,4)), Integer.parseInt(sdate.substring(4,6)), Integer.parseInt(sdate.substring(6))).getTime();
        // The end date goes through the compactDate overload with an extra argument of 24, unlike
        // the start.
        long etime = DateUtils.compactDate(Integer.parseInt(edate.substring(0,4)), Integer.parseInt(edate.substring(4,6)), Integer.parseInt(edate.substring(6)), 24).getTime();
        // The search takes an array of hashes, and this endpoint always sends exactly one.
        int[] hashes = new int[1];
        hashes[0] = hash;
        TABLE table = dbSearchService.findServiceData(sid, stime, etime, intervalInMinute, serviceType, (byte) 1, oids, hashes, startIntervalIndex, intervalCountLimit);

        ViewFormatHelper formatHelper = new ViewFormatHelper(servletContext);
        long[] result = formatHelper.formatStandardData(table, columnName);

        return JSONUtil.getArray(new LONGS(result)).toString();
    }

    /**
     * Sums a metric per day across the given objects between two yyyyMMdd dates, with both ends
     * included, and returns the daily totals as a JSON array.
     */
    @RequestMapping(value = "/period", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriod(@RequestParam short sid,
                                        @RequestParam byte otype,
                                        @RequestParam short mxid,
                                        @RequestParam int[] oids,
                                        @RequestParam String sdate,
                                        @RequestParam String edate) throws DataServerException, ParseException {

        SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd hhmmss");

        // 1440 minutes is one day, so each result slot is one calendar day.
        int intervalInMinute = 1440;

        Date startDate = transFormat.parse(sdate + " 000000");
        Date endDate = transFormat.parse(edate + " 000000");
        long stime = startDate.getTime();
        // Adding 86,400,000 ms (one day) moves the end to the start of the following day so the
        // end date is covered; when sdate equals edate the span is exactly one day.
        long etime = endDate.getTime() + 86400000L;

        // Example: a three-day span is 259,200,000 ms, and 259,200,000 / 1440 / 60 / 1000 gives 3
        // slots.
        int limit = intervalCount(stime, etime, intervalInMinute);

        // All oids go into one query as a single semicolon-joined string with one object type and
        // one metric id; element 0 of the reply is the list of instance rows.
        TLIST instList = ((TLIST)(dbSearchService.findMetricsData(sid, stime, etime, intervalInMinute, new byte[]{otype}, new String[]{join(oids, ";")}, new short[]{mxid},
            new String[]{(301 == mxid ? -1 : -1) + ""}, 0, limit).get(0))); // instance List

        double[] resultArray = new double[limit];

        // Each instance row's first element is a DOUBLES series, and values at the same index are
        // added, so slot j ends up as the total over all instances for day j.
        for (int i = 0; i < instList.size(); i++) {
            TLIST rowList = (TLIST) instList.get(i);
            DOUBLES data = (DOUBLES) rowList.get(0);
            for (int j = 0; j < data.length(); j++) {
                resultArray[j] += data.doubleValue(j);
            }
        }

        return JSONUtil.getArray(new DOUBLES(resultArray)).toString();

    }

    /**
     * Sums daily values the same way as /period, but stime and etime are raw milliseconds used
     * unchanged, so no extra day is appended and the slot count is the number of whole days in the
     * span.
     */
    @RequestMapping(value = "/period/range", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfPeriodRange(@RequestParam short sid,
                                      @RequestParam byte otype,
                                      @RequestParam short mxid,
                                      @RequestParam int[] oids,
                                      @RequestParam long stime,
                                      @RequestParam long etime) throws DataServerException, ParseException {

        int intervalInMinute = 1440;

        // intervalCount throws IllegalArgumentException when etime precedes stime.
        int limit = intervalCount(stime, etime, intervalInMinute);

        TLIST instList = ((TLIST)(dbSearchService.findMetricsData(sid, stime, etime, intervalInMinute, new byte[]{otype}, new String[]{join(oids, ";")}, new short[]{mxid},
                new String[]{"-1"}, 0, limit).get(0))); // instance List

        double[] resultArray = new double[limit];

        for (int i = 0; i < instList.size(); i++) {
            TLIST rowList = (TLIST) instList.get(i);
            DOUBLES data = (DOUBLES) rowList.get(0);
            for (int j = 0; j < data.length(); j++) {
                    resultArray[j] += data.doubleValue(j);
            }
        }

        return JSONUtil.getArray(new DOUBLES(resultArray)).toString();

    }

    /**
     * Parses oidsBySid as JSON into a map from sid to a set of oids and lets DBSearchService
     * compute one series across all those domains at the requested interval; the array is returned
     * directly as the response body.
     */
    @RequestMapping(value = "/period/range/multi", method = RequestMethod.POST)
    @ResponseBody
    public double[] searchServiceOfPeriodRangeForDomainGroup(@RequestParam String oidsBySid,
                                             @RequestParam byte otype,
                                             @RequestParam short mxid,
                                             @RequestParam long stime,
                                             @RequestParam long etime,
                                             @RequestParam int interval) throws DataServerException, ParseException, JSONException {
        Map<Short, Set<Integer>> domainToOids = JSONUtil.getDomainToOids(oidsBySid);
        return dbSearchService.findMetricsData(domainToOids,stime,etime,interval,otype,mxid);
    }

    /**
     * Returns 24 hourly values for one date, summed over the comma-separated agent ids, or
     * averaged over them when the metric's instance mode is 1.
     */
    @RequestMapping(value = "/24h", params = "format=json", method = RequestMethod.GET)
    @ResponseBody
    public String searchServiceOfMonth(@RequestParam short sid,
                                       @RequestParam byte otype,
                                       @RequestParam short mxid,
                                       @RequestParam(defaultValue = "0") String agents,
                                       @RequestParam String date
    ) throws DataServerException {
        mxid = replaceMaid(mxid);
        // With the default "0" the request covers the single agent id 0; a non-numeric entry makes
        // Integer.parseInt throw.
        String[] agentArray = agents.split(",");
        int[] resultArray = new int[24];

        // Both modes are looked up after replaceMaid, so they follow the replaced id.
        byte standardModeByTime = getStandardModeByTime(mxid);
        byte standardModeByInstance = getStandardModeByInstance(mxid);

        for (int s = 0; s < agentArray.length; s++) {
            StoreKey storeKey = new StoreKey(otype,mxid,Integer.parseInt(agentArray[s]));
            // The time mode goes to findData24H, and the returned array is read without a null
            // check.
            NUMBERA arry = standardDataService.findData24H(sid, storeKey, date, standardModeByTime);

            // getStandardModeByInstance only ever returns 1 or 2, so every agent's values are
            // added here.
            if (standardModeByInstance == 2 || standardModeByInstance == 1) {
                int max = arry.length();

                for (int i = 0; i < max; i++) resultArray[i] += arry.intValue(i);
            }
        }

        if (standardModeByInstance == 1) {

            float[] avgArray = new float[24];

            int max = resultArray.length;

            // Example: agents "1,2" whose hour totals are 10 give 10 / 2 = 5.0; the divisor is the
            // number of listed agents, not how many of them had data.
            for (int i = 0; i < max; i++) avgArray[i] = (float)resultArray[i] / (float)agentArray.length;

            return JSONUtil.getArray(new FLOATS(avgArray)).toString();

        }

        // Mode 2 returns the plain per-hour totals as integers.
        return JSONUtil.getArray(new INTS(resultArray)).toString();

    }

    /**
     * Maps a metric id to the mode passed to findData24H: 108 gives 3, 301 gives 2, and every
     * other id, listed or not, gives 1.
     */
    private byte getStandardModeByTime(short mxid) {
        if (107 == mxid) return 1;
        else if (308 == mxid) return 1;
        else if (601 == mxid) return 1;
        else if (201 == mxid) return 1;
        else if (302 == mxid) return 1;
        else if (108 == mxid) return 3;
        else if (301 == mxid) return 2;
        else return 1;
    }

    /**
     * Maps a metric id to how the 24-hour handler combines agents: 302 gives 1, which averages,
     * and every other id gives 2, which sums.
     */
    private byte getStandardModeByInstance(short mxid) {
        if (107 == mxid) return 2;
        else if (308 == mxid) return 2;
        else if (601 == mxid) return 2;
        else if (201 == mxid) return 2;
        else if (302 == mxid) return 1;
        else if (108 == mxid) return 2;
        else if (301 == mxid) return 2;
        else return 2;
    }

    /**
     * Adds a day's values with negatives counted as 0 and a null array counted as an empty day;
     * for example, [5, -1, 3] gives 8.
     */
    private int sumOfDay(NUMBERA arry) {
        int tot = 0;

        if (arry != null) {
            int max = arry.length();
            for (int i = 0; i < max; i++) {
                int value = arry.intValue(i);
                if (value < 0) value = 0;
                tot += value;
            }
        }

        return tot;
    }

    /**
     * Converts a millisecond span into the number of whole intervals that fit in it, rounding
     * down, so a span shorter than one interval gives 0.
     */
    private int intervalCount(long stime, long etime, int intervalInMinute) {
        long dis = etime - stime;
        if (etime < stime || dis < 0) {
            throw new IllegalArgumentException("invalid time range");
        }
        // Dividing by 60 and 1000 turns minutes into milliseconds; with intervalInMinute 0 this
        // throws ArithmeticException.
        long count = dis / intervalInMinute / 60 / 1000;
        // The cast below would wrap silently for counts past Integer.MAX_VALUE, so those spans are
        // rejected instead.
        if (count > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid time range");
        }
        return (int) count;
    }

    /**
     * Joins the ints with d between them and none after the last; {3, 7, 9} with ";" gives
     * "3;7;9", and an empty array gives "".
     */
    private String join(int[] r, String d) {
        if (r.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        int i;
        // The loop stops one short and leaves i on the last index, which the return then appends
        // without a delimiter.
        for (i = 0; i < r.length - 1; i++) sb.append(r[i] + d);
        return sb.toString() + r[i];
    }
}
