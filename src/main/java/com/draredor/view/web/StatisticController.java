package com.draredor.view.web;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.mng.AgentService;
import com.draredor.view.service.mng.BusinessService;
import com.draredor.view.service.perf.DBSearchService;
import com.draredor.view.util.CalendarIgnoreDaylightSavingTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jennifer.core.OTypeDef;
import jennifer.def.MxDef;
import jennifer.lang.DOUBLE;
import jennifer.lang.INT;
import jennifer.lang.INTS;
import jennifer.lang.LONG;
import jennifer.lang.TABLE;
import jennifer.lang.TableHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 통계 정보. 차트 그래프 및 테이블 출력을 위한 데이터와 현황 데이터를 조회하여 로컬서버에 전달한다.
 * 서버 TABLE 형식을 그대로 보내지 않고 Map형태로 변경하여 전송한다. Map의 Key는 Metrics 명으로 한다.
 */
@Controller
@RequestMapping(value = "/statistic")
public class StatisticController extends BaseController {

    private final short[] DAILYSYSTEM_METRICS = {MxDef.service_count, MxDef.service_time, MxDef.service_rate, MxDef.concurrent_user, MxDef.visit_day, MxDef.error_count, MxDef.max_tps};

    // 피크타임 테이블용 메트릭.
    private final short[] DAILYSYSTEM_METRICS_PEAKTIME = {MxDef.service_count, MxDef.service_time, MxDef.service_rate, MxDef.concurrent_user, MxDef.visit_hour, MxDef.error_count, MxDef.max_tps};

    @Autowired
    private BusinessService businessService;

    @Autowired
    private DBSearchService dbSearchService;

    @Autowired
    private AgentService agentListService;

    /**
     * 통계 페이지의 일일 전체 데이터 리턴.<br></br>
     * 일일 전체: 하루 전체 구간의 시스템 전체 데이터<br></br>
     * 시간별/5분별 차트: 조회 구간의 시간별, 5분별 데이터<br></br>
     * 전체: 조회 구간의 당일, 전일, 전 주일 데이터<br></br>
     *
     * @param sid          서버 ID
     * @param date         통계일
     * @param oidList      시스템 리스트
     * @param peaktime     시스템들의 피크 타임
     * @param startTimeInDay 시작시간
     * @param endTimeInDay 종료시간
     * @param isBiz        업무 여부
     * @return 일일 전체 결과
     * @throws DataServerException
     * @throws ParseException
     */
    @RequestMapping(value = "/dailySystem/total", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceTotal(short sid, @RequestParam String date,
                                                @RequestParam(value = "oidList[]", required = false) int oidList[],
                                                @RequestParam short peaktime,
                                                long startTimeInDay, long endTimeInDay, boolean isBiz)
            throws DataServerException, ParseException {
        // The full 0 to 86,400,000 ms day with a 1440-minute period gives one interval for the
        // whole day, whatever range was requested.
        TABLE tableTotalDaily = dbSearchService.findMetricsSummary(sid, date, date, 0L, 86400000L,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);
        TABLE tableChartByHour = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                60L, OTypeDef.system, new int[]{0}, new short[]{MxDef.service_count, MxDef.visit_hour, MxDef.error_count});
        TABLE tableChartBy5Min = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                5L, OTypeDef.system, new int[]{0}, new short[]{MxDef.service_rate, MxDef.service_time, MxDef.concurrent_user});

        Map<String, Object> result = new HashMap<>();

        result.put("totalDaily", getSystemData(tableTotalDaily, null));
        result.put("chartHour", getSystemData(tableChartByHour, null));
        result.put("chart5Min", getSystemData(tableChartBy5Min, null));

        // 몇분인지 계산.
        long minutes = (endTimeInDay - startTimeInDay) / 60L / 1000L; // to minutes
        // 전체 summary를 구합니다.
        TABLE tableTotal = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                minutes, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        // 전일 summary를 구합니다.
        String[] yesterday = getLastDates(date, -1);
        // getLastDates returns {shifted date, original date}, so index 0 is the day before.
        TABLE tableTotalYesterday = dbSearchService.findMetricsSummary(sid, yesterday[0], yesterday[0], startTimeInDay, endTimeInDay,
                minutes, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        // 전 주일 summary를 구합니다. Period 1일
        String[] lastWeek = getLastDates(date, -7);
        // The period here is 1440 minutes rather than the computed minutes used for the two
        // queries above.
        TABLE tableTotalLastWeek = dbSearchService.findMetricsSummary(sid, lastWeek[0], lastWeek[0], startTimeInDay, endTimeInDay,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        List<Map<String, Object>> list = getSystemData(tableTotal, null);
        list.addAll(getSystemData(tableTotalYesterday, null));
        list.addAll(getSystemData(tableTotalLastWeek, null));

        // The three lists are concatenated in a fixed order: selected day, previous day, same day
        // a week earlier. Each part has as many rows as its table returned.
        result.put("total", list);

        return result;
    }

    /**
     * 일일통계에서 선택한 시스템 혹은 업무별 데이터. 조회 구간, 피크타임 데이터를 가져옴.<br></br>
     * 일일: 조회 구간 동안의 시스템 혹은 업무별 데이터<br></br>
     * 피크타임: 피크 시간 1시간 동안의 시스템 혹은 업무별 데이터<br></br>
     *
     * @param sid          서버 ID
     * @param date         통계일
     * @param oidList      시스템 리스트
     * @param peaktime     시스템들의 피크 타임
     * @param startTimeInDay 시작시간
     * @param endTimeInDay 종료시간
     * @param isBiz        업무 여부
     * @return 업무 및 시스템의 피크타임과 일일 결과
     * @throws DataServerException
     */
    @RequestMapping(value = "/dailySystem/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceSummary(short sid, @RequestParam String date,
                                                  @RequestParam(value = "oidList[]", required = false) int oidList[],
                                                  @RequestParam short peaktime,
                                                  long startTimeInDay, long endTimeInDay, boolean isBiz)
            throws DataServerException {
        // isBiz selects oType 2 and business names. Otherwise oType 1 and agent short names are
        // used. The same mapping is repeated in each endpoint.
        byte oType = !isBiz ? OTypeDef.system : OTypeDef.business;

        Map<String, Object> result = new HashMap<>();

        Map<Integer, String> oTypeNames = getOTypeNames(sid, isBiz, oidList);

        // 몇분인지 계산.
        long minutes = (endTimeInDay - startTimeInDay) / 60L / 1000L; // to minutes

        TABLE tableDaily = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                minutes, oType, oidList, DAILYSYSTEM_METRICS);
        // The range covers exactly one hour from the peak hour, with the end 1 ms before the next
        // hour. For example, peaktime 14 gives 50,400,000 to 53,999,999. The product stays within
        // int, since 23 gives 82,800,000.
        TABLE tablePeaktime = dbSearchService.findMetricsSummary(sid, date, date, peaktime * 1000 * 60 * 60, (peaktime + 1) * 1000 * 60 * 60 - 1,
                60L, oType, oidList, DAILYSYSTEM_METRICS_PEAKTIME);

        result.put("daily", getSystemData(tableDaily, oTypeNames));
        result.put("peaktime", getSystemData(tablePeaktime, oTypeNames));
        return result;
    }

    /**
     * 기간 중 피크타임 검색.
     *
     * @param sid            서버 ID
     * @param peakTimeType metric 명
     * @param date           통계일
     * @param startTimeInDay   시작 시간
     * @param endTimeInDay   종료 시간
     * @return 피크타임 데이터
     * @throws DataServerException
     */
    @RequestMapping(value = "/dailySystem/peaktime", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getPeakTimeSummary(short sid, @RequestParam String peakTimeType,
                                                  @RequestParam String date, @RequestParam long startTimeInDay, @RequestParam long endTimeInDay)
            throws DataServerException {
        TABLE table = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                60L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS_PEAKTIME);

        List<Map<String, Object>> result = getSystemData(table, null);

        // Collections.max throws on an empty result. On ties it keeps the first row reached.
        // peakTimeType must be a head name present in every row, or unboxing the missing value
        // throws.
        Map<String, Object> row = Collections.max(result, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> row1, Map<String, Object> row2) {
                // Values are compared as doubles with explicit ordering, not by subtracting and
                // casting.
                double val1 = ((Double) row1.get(peakTimeType)).doubleValue();
                double val2 = ((Double) row2.get(peakTimeType)).doubleValue();
                return val1 < val2 ? -1 : (val1 > val2 ? 1 : 0);
            }
        });
        return row;
    }

    /**
     * 월별통계에서 조회 기간과 지난달의 시스템 전체 데이터를 일별로 합산/평균하여 리턴.
     *
     * @param sid          서버 ID
     * @param sdate        시작날짜
     * @param edate        종료날짜
     * @param startTimeInDay 시작시간
     * @param endTimeInDay 종료시간
     * @return 조회 기간과 지난달의 전체 결과
     * @throws DataServerException
     * @throws ParseException
     */
    @RequestMapping(value = "/monthlySystem/total", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getInstanceTotalMonthly(@RequestParam short sid,
                                                             @RequestParam String sdate, @RequestParam String edate,
                                                             long startTimeInDay, long endTimeInDay)
            throws DataServerException, ParseException {
        //edate가 이번 달인 경우 edate를 오늘날짜로...
        if (isThisMonth(edate)) {
            // edate is replaced by today's date in the same yyyyMMdd format before the query. A
            // period ending later this month then stops at today.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            edate = dateFormat.format(new Date());
        }
        String[] lastMonths = getLastMonths(sdate);

        // 전체 summary를 구합니다.
        TABLE thisMonthTable = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        // The comparison period is the previous month, starting from sdate shifted back one month
        // and ending at that month's last day. Rows are merged the same way as the current period.
        TABLE lastMonthTable = dbSearchService.findMetricsSummary(sid, lastMonths[0], lastMonths[1], startTimeInDay, endTimeInDay,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        result.add(getMergedTotalData(getSystemData(thisMonthTable, null)));
        result.add(getMergedTotalData(getSystemData(lastMonthTable, null)));

        return result;
    }

    private boolean isThisMonth(String date) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date edateObj = dateFormat.parse(date);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(edateObj);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date());

        // Year and month are compared in the default time zone. A true result makes the caller cut
        // edate down to today.
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) return true;
        return false;
    }

    private String[] getLastMonths(String date) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date d = dateFormat.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar clamps the day when the previous month is shorter, so a start on day 31 after a
        // 30-day month becomes day 30. The returned pair runs from that day to the previous
        // month's last day.
        cal.add(Calendar.MONTH, -1);
        String lastSdate = dateFormat.format(cal.getTime());
        // The month is moved back first and its length read afterwards. getActualMaximum then
        // measures the previous month, not the month of the given date.
        int lastDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, lastDate);
        String lastEdate = dateFormat.format(cal.getTime());
        return new String[]{lastSdate, lastEdate};
    }

    private String[] getLastDates(String date, int day) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date d = dateFormat.parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, day);
        // Returns {shifted date, original date}. Callers here use only index 0.
        return new String[]{dateFormat.format(cal.getTime()), date};
    }

    // 일별 데이터를 평균하고, 최대 TPS는 최대값으로 합친다.
    private Map<String, Object> getMergedTotalData(List<Map<String, Object>> list) {
        Map<String, Object> result = new HashMap<String, Object>();

        int date_count = list.size();

        String max_tps_key = MxDef.names.getName(MxDef.max_tps);
        double max_tps = 0.0;

        for (int i = 0; i < date_count; i++) {
            Map<String, Object> row = list.get(i);

            for (Iterator<String> keys = row.keySet().iterator(); keys.hasNext(); ) {
                String key = keys.next();

                // "time" and "date" come from getSystemData and are not metric values, so they are
                // left out of the merge.
                if (key.equals("time") || key.equals("date")) continue;

                // Every non-time key gets a 0.0 start, including max_tps_key. That key is never
                // summed, only tracked in max_tps.
                if (!result.containsKey(key)) result.put(key, 0.0);

                double totalValue = ((Double) result.get(key)).doubleValue();
                double rowValue = ((Double) row.get(key)).doubleValue();

                if (key.equals(max_tps_key)) {
                    max_tps = Math.max(max_tps, rowValue);
                } else {
                    result.put(key, totalValue + rowValue);
                }
            }
        }

        Iterator<String> keys = result.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            double totalValue = ((Double) result.get(key)).doubleValue();
            // Turns the per-key sums into per-day averages. For example, three rows with 10, 20
            // and 30 give 20. max_tps_key is skipped because its 0.0 placeholder is replaced
            // below.
            if (!key.equals(max_tps_key)) result.put(key, totalValue / date_count);
        }
        // Written after the averaging loop, so max_tps_key holds the largest daily value rather
        // than an average. Because max_tps starts at 0.0, all-negative values would come out as
        // 0.0.
        result.put(max_tps_key, max_tps);

        // getMergedTotalData expects at least one row. With an empty list nothing is put into
        // result, this get returns null and unboxing it throws.
        double visit_day = ((Double) result.get(MxDef.names.getName(MxDef.visit_day))).doubleValue();
        // Multiplying the daily average back by the row count gives the sum over the period. For
        // example, an average of 20 over 3 rows gives 60.
        result.put("total_visit_day", visit_day * date_count);

        double service_count = ((Double) result.get(MxDef.names.getName(MxDef.service_count))).doubleValue();
        result.put("total_service_count", service_count * date_count);

        return result;
    }

    /**
     * 월별통계에서 기간 중 일별 차트 데이터와 peak 날의 시스템/업무별 데이터를 가져옴.<br></br>
     * oidList가 없으면 peak 날 데이터는 빈 리스트.<br></br>
     *
     * @param sid       서버 ID
     * @param sdate     시작날짜
     * @param edate     종료날짜
     * @param peakday   기간 중 peak 날
     * @param oidList   시스템 리스트
     * @param startTimeInDay 시작시간
     * @param endTimeInDay 종료시간
     * @param isBiz     업무 여부
     * @return 기간 차트와 peak 날 결과
     * @throws DataServerException
     */
    @RequestMapping(value = "/monthlySystem/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getInstanceSummaryMonthly(short sid, @RequestParam String sdate, @RequestParam String edate,
                                                         @RequestParam String peakday,
                                                         @RequestParam(value = "oidList[]", required = false) int oidList[],
                                                         long startTimeInDay, long endTimeInDay, boolean isBiz)
            throws DataServerException {
        final short[] chartMetrics = {MxDef.service_count, MxDef.visit_day, MxDef.error_count, MxDef.service_rate, MxDef.service_time, MxDef.concurrent_user};

        byte oType = !isBiz ? OTypeDef.system : OTypeDef.business;

        Map<String, Object> result = new HashMap<>();

        // The chart is always queried with oType 1 and oid 0, whatever isBiz says. Only the
        // peak-day part follows isBiz and oidList.
        TABLE tableChart = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay,
                1440L, OTypeDef.system, new int[]{0}, chartMetrics);
        result.put("chart", getSystemData(tableChart, null));


        // Without oidList no names are looked up and "peakday" is an empty list rather than
        // absent.
        if (oidList != null) {
            Map<Integer, String> oTypeNames = getOTypeNames(sid, isBiz, oidList);

            // 전체 summary를 구합니다.
            TABLE tablePeakday = dbSearchService.findMetricsSummary(sid, peakday, peakday, startTimeInDay, endTimeInDay,
                    1440L, oType, oidList, DAILYSYSTEM_METRICS);

            result.put("peakday", getSystemData(tablePeakday, oTypeNames));
        } else result.put("peakday", Collections.EMPTY_LIST);


        return result;
    }

    /**
     * 기간 중 운영시간 기준과 하루 전체 기준의 피크 날 리턴
     *
     * @param sid
     * @param sdate
     * @param edate
     * @param startTimeInDay
     * @param endTimeInDay
     * @return 운영시간(operation), 하루 전체(daily) 기준의 방문자, 서비스 건수 최대 행
     * @throws DataServerException
     */
    @RequestMapping(value = "/monthlySystem/peakday", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public Map<String, Object> getPeakDaySummary(short sid, @RequestParam String sdate, @RequestParam String edate,
                                                 @RequestParam long startTimeInDay, @RequestParam long endTimeInDay) throws DataServerException {

        TABLE table = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        List<Map<String, Object>> result1 = getSystemData(table, null);

        TABLE table2 = dbSearchService.findMetricsSummary(sid, sdate, edate, 0L, 86400000L,
                1440L, OTypeDef.system, new int[]{0}, DAILYSYSTEM_METRICS);

        List<Map<String, Object>> result2 = getSystemData(table2, null);

        Map<String, Object> map = new HashMap<>();

        // "operation" uses the requested time range within each day, and "daily" uses the whole
        // day from 0 to 86,400,000 ms. The same date range gives two peak rows each.
        map.put("operation", getPeakDayMaxRows(result1));
        map.put("daily", getPeakDayMaxRows(result2));

        return map;
    }

    /**
     * 일일 전체 통계에서 시스템을 선택한 경우 해당시스템의 메트릭 데이터를 5분, 60분 단위 데이터로 매핑하여 로컬서버로 <br></br>
     * 전달한다. 하나의 API에서 isTable 값에 따라 두가지 방식으로 반환값을 다르게 부여한다.
     *
     * @param sid            서버 ID
     * @param date           통계일
     * @param startTimeInDay   시작시간
     * @param endTimeInDay   종료시간
     * @param oidList        시스템 리스트
     * @param isBiz          업무/시스템 여부
     * @param isTable        Table 여부, true: 모든 메트릭을 60분 단위로 조회 / false: 5분, 60분 단위로 각각 조회
     * @param mxidList_fiveMin 선택한 5분 데이터 차트
     * @param mxidList_oneHour 선택한 60분 데이터 차트
     * @return map 5분, 60분 단위 데이터
     * @throws DataServerException
     */
    @RequestMapping(value = "/dailySystem/detail", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getInstanceSummaryDetail(short sid, @RequestParam String date,
                                                        @RequestParam(value = "oidList[]", required = false) int oidList[],
                                                        long startTimeInDay, long endTimeInDay, boolean isBiz, boolean isTable,
                                                        @RequestParam(value = "mxidList_fiveMin[]", required = false) short[] mxidList_fiveMin,
                                                        @RequestParam(value = "mxidList_oneHour[]", required = false) short[] mxidList_oneHour)
            throws DataServerException {
        byte oType = !isBiz ? OTypeDef.system : OTypeDef.business;

        Map<String, Object> result = new HashMap<>();

        List<List<Map<String, Object>>> fiveMinList = new ArrayList<>();
        List<List<Map<String, Object>>> oneHourList = new ArrayList<>();

        if (!isTable) {

            // Each oid is queried separately, so the outer lists hold one inner list per oid in
            // oidList order. Both five-minute and one-hour lists then have the same length.
            for (int i = 0; i < oidList.length; i++) {
                TABLE tableDetail = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                        5L, oType, new int[]{oidList[i]}, mxidList_fiveMin);
                TABLE tableDetailColumn = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                        60L, oType, new int[]{oidList[i]}, mxidList_oneHour);

                fiveMinList.add(getSystemData(tableDetail, null));
                oneHourList.add(getSystemData(tableDetailColumn, null));

            }
        } else {

            int index = 0;
            // In table mode the five-minute and one-hour metric ids are concatenated into one
            // 60-minute query, five-minute ids first. Both arrays must be present here. "five_min"
            // stays an empty list in this mode.
            short[] mxidList = new short[mxidList_fiveMin.length + mxidList_oneHour.length];

            for (int i = 0; i < mxidList_fiveMin.length; i++) {
                mxidList[index] = mxidList_fiveMin[i];
                index++;
            }

            for (int i = 0; i < mxidList_oneHour.length; i++) {
                mxidList[index] = mxidList_oneHour[i];
                index++;
            }

            for (int i = 0; i < oidList.length; i++) {
                TABLE tableDetail = dbSearchService.findMetricsSummary(sid, date, date, startTimeInDay, endTimeInDay,
                        60L, oType, new int[]{oidList[i]}, mxidList);

                oneHourList.add(getSystemData(tableDetail, null));
            }

        }

        result.put("five_min", fiveMinList);
        result.put("one_hour", oneHourList);

        return result;
    }

    /**
     * 월별 전체 통계에서 시스템을 선택한 경우 해당시스템의 메트릭 데이터를 하루 단위 데이터로 매핑하여 로컬서버로 전달한다.<br></br>
     * 시스템 리스트 및 선택한 메트릭 기반 데이터 전송.
     *
     * @param sid          서버 ID
     * @param sdate        시작날짜
     * @param edate        종료날짜
     * @param oidList      시스템 리스트
     * @param startTimeInDay 시작시간
     * @param endTimeInDay 종료시간
     * @param isBiz        업무 여부
     * @param mxidList     메트릭 리스트
     * @return 기간대한 상세 결과
     * @throws DataServerException
     */

    @RequestMapping(value = "/monthlySystem/detail", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getInstanceDetailMonthly(short sid, @RequestParam String sdate, @RequestParam String edate,
                                                        @RequestParam(value = "oidList[]", required = false) int oidList[],
                                                        long startTimeInDay, long endTimeInDay, boolean isBiz,
                                                        @RequestParam(value = "mxidList[]", required = false) short[] mxidList)
            throws DataServerException {
        byte oType = !isBiz ? OTypeDef.system : OTypeDef.business;

        Map<String, Object> result = new HashMap<>();

        // 1Day
        List<List<Map<String, Object>>> detailList = new ArrayList<>();

        // One query per oid with a 1440-minute period gives one row per day for each oid, in
        // oidList order.
        for (int i = 0; i < oidList.length; i++) {
            TABLE tableDetail = dbSearchService.findMetricsSummary(sid, sdate, edate, startTimeInDay, endTimeInDay,
                    1440L, oType, new int[]{oidList[i]}, mxidList);

            detailList.add(getSystemData(tableDetail, null));
        }

        result.put("one_day", detailList);

        return result;
    }

    /**
     * 서버 TABLE 형식을 그대로 보내지 않고 Map형태로 변경하여 전송한다. 같은 시간의 값은 합산한다.
     * <p>
     * 선택된 함수 및 메트릭의 조회를 위한 기본적인 함수.
     *
     * @param sid            서버 ID
     * @param date           통계일
     * @param oids           시스템/업무 아이디 리스트
     * @param mxid           메트릭 아이디
     * @param func           함수종류
     * @param startTimeInDay   시작 시간
     * @param endTimeInDay   종료 시간
     * @param intervalInMinute interval 시간
     * @param isBiz          업무 여부
     * @return 선택된 함수 및 메트릭 결과
     * @throws DataServerException
     */
    @RequestMapping(value = "/daily/summary", method = RequestMethod.GET, params = "format=json")
    @ResponseBody
    public List<Map<String, Object>> getDailySummary(@RequestParam short sid, @RequestParam String date,
                                                     @RequestParam(value = "oids[]", required = false) int oids[],
                                                     @RequestParam(value = "mxid", required = false) short mxid,
                                                     @RequestParam(value = "func", required = false) byte func,
                                                     @RequestParam(defaultValue = "0", required = false) long startTimeInDay,
                                                     @RequestParam(defaultValue = "86400000", required = false) long endTimeInDay,
                                                     @RequestParam(defaultValue = "5", required = false) long intervalInMinute,
                                                     @RequestParam(defaultValue = "false", required = false) boolean isBiz)
            throws DataServerException {
        List<Map<String, Object>> result = new ArrayList<>();
        byte oType = !isBiz ? OTypeDef.system : OTypeDef.business;
        // A missing oids parameter becomes an empty array, so the search is always passed a
        // non-null array.
        oids = oids != null ? oids : new int[0];

        TABLE table = dbSearchService.findMetricsSummary(sid, date, date,
                startTimeInDay, endTimeInDay, intervalInMinute, oType, oids, new short[]{mxid}, new byte[]{func});
        TableHelper helper = new TableHelper(table);

        Map<Long, Double> rows = new LinkedHashMap<>();
        for (int i = 0, max = helper.size(); i < max; i++) {
            long timestamp = helper.longValue(i, "intervalStartTime");
            // "col0" is read as the value of the single requested metric and function.
            double value = helper.doubleValue(i, "col0");

            // Rows sharing an intervalStartTime, one per oid, are summed into a single value per
            // interval. LinkedHashMap keeps the intervals in the order the table returns them.
            if (!rows.containsKey(timestamp)) {
                rows.put(timestamp, value);
            } else {
                double oldValue = rows.get(timestamp);
                rows.put(timestamp, oldValue + value);
            }
        }

        for (Iterator<Long> i = rows.keySet().iterator(); i.hasNext(); ) {
            Map<String, Object> row = new HashMap<>();
            long key = i.next();
            row.put("time", key);
            row.put("value", rows.get(key));
            result.add(row);
        }
        return result;
    }

    /**
     * table의 데이터 정보.
     *
     * @param table    데이터
     * @param oTypeNames 시스템/업무 아이디, 이름 정보
     * @return 시스템/업무별 결과
     */
    private List<Map<String, Object>> getSystemData(final TABLE table, Map<Integer, String> oTypeNames) {
        List<Map<String, Object>> result = new ArrayList<>();

        Calendar c = Calendar.getInstance();
        for (int i = 0; i < table.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            // Column 1 is read as a LONG interval start time. The Calendar only carries these
            // millis, so "date" is the same value.
            c.setTimeInMillis(((LONG) table.get(i, 1)).longValue());

            // 0 column 은 oid, 1 column 은 intervalStartTime, 그 이후 column부터 메트릭 값.
            if (oTypeNames != null) {
                int oid = ((INT) table.get(i, 0)).intValue();
                // name is null when an oid has no entry in oTypeNames.
                map.put("name", oTypeNames.get(oid));
                map.put("oid", oid);
            }
            map.put("date", c.getTimeInMillis());
            map.put("time", CalendarIgnoreDaylightSavingTime.getHour(c.getTimeInMillis()));

            // Columns from index 2 onward are metric values, keyed by their table head. Every one
            // of them must be a DOUBLE.
            for (int j = 2; j < table.getColumnCount(); j++) {
                map.put(table.getHead(j), ((DOUBLE) table.get(i, j)).doubleValue());
            }
            result.add(map);
        }

        return result;
    }

    /**
     * 시스템 또는 업무 아이디, 이름 관리 서비스.
     *
     * @param sid   서버 ID
     * @param isBiz 업무 여부
     * @param oids          시스템 아이디 리스트
     * @return 시스템 아이디와 name 맵 (이름)
     * @throws DataServerException
     */
    private Map<Integer, String> getOTypeNames(short sid, boolean isBiz, final int[] oids) throws DataServerException {
        Map<Integer, String> oTypeNames;
        // The name source has to match the oType the caller queried with, agents for 1 and
        // businesses for 2, or the oids will not resolve.
        if (!isBiz) {
            oTypeNames = agentListService.getShortNames(sid, new INTS(oids));
        } else {
            oTypeNames = businessService.getShortNames(sid, new INTS(oids));
        }
        return oTypeNames;
    }

    /**
     * 방문자 수와 서비스 건수가 각각 가장 큰 행을 찾는다.
     *
     * @param result 일별 데이터
     * @return visit_day, service_count 별 최대 행
     */
    private Map<String, Object> getPeakDayMaxRows(List<Map<String, Object>> result) {
        Map<String, Object> map = new HashMap<>();

        // The same rules as the peak-time search apply. Rows must carry "visit_day" and
        // "service_count" keys, the list must be non-empty, and the first of equal rows is kept.
        Map<String, Object> visit_day = Collections.max(result, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> row1, Map<String, Object> row2) {
                double val1 = ((Double) row1.get("visit_day")).doubleValue();
                double val2 = ((Double) row2.get("visit_day")).doubleValue();
                return val1 < val2 ? -1 : (val1 > val2 ? 1 : 0);
            }
        });

        Map<String, Object> service_count = Collections.max(result, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> row1, Map<String, Object> row2) {
                double val1 = ((Double) row1.get("service_count")).doubleValue();
                double val2 = ((Double) row2.get("service_count")).doubleValue();
                return val1 < val2 ? -1 : (val1 > val2 ? 1 : 0);
            }
        });

        map.put("visit_day", (Object) visit_day);
        map.put("service_count", (Object) service_count);

        return map;
    }
}
