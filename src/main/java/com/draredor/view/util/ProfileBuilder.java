/*
 * Renders a recorded transaction as fixed-width text, or HTML rows, with one row per profile step.
 * buildHead turns a map of transaction fields into localized "label : value" lines. build works
 * out the transaction start time and passes it to addProfileTexts, which writes the column header,
 * a START row and the step rows. build then appends an END row and a TOTAL line. It returns the
 * text together with a character budget that counts down as text is produced.
 */
package com.draredor.view.util;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.web.profile.PiSqlFetchAction;
import com.draredor.view.wrapper.PiDataFormat;
import com.draredor.view.wrapper.PiSqlFetchFormat;
import com.draredor.view.wrapper.PiSqlFormat;

import java.util.HashMap;
import java.util.Map;

public class ProfileBuilder {
    /**
     * Values go in as they are, with no formatting; a key missing from the map prints as "null"
     * through string concatenation. The output has two blocks, each ended by a blank line:
     * identity fields first, then timing fields.
     */
    public static String buildHead(Map<String, Object> point, String language){
        StringBuilder sb = new StringBuilder();

        sb.append(I18nManager.get(language, "ui.label.domain") + " (" + I18nManager.get(language, "ui.label.id") +
                ") : " + point.get("domainName") + " (" + point.get("domainId") + ")\n");

        sb.append(I18nManager.get(language, "ui.label.instance") + " ("
                + I18nManager.get(language, "ui.label.id") + ") : " + point.get("instanceName")
                + " (" + point.get("instanceId") + ")\n");

        sb.append(I18nManager.get(language, "ui.label.business") + " : " + point.get("businessNames") + "\n");
        sb.append(I18nManager.get(language, "ui.label.txid") + " : " + point.get("txid") + "\n");
        sb.append(I18nManager.get(language, "ui.label.guid") + " : " + point.get("guid") + "\n");
        sb.append(I18nManager.get(language, "ui.label.agent") + " : " + point.get("sysOid") + "\n");
        sb.append(I18nManager.get(language, "ui.label.application") + " : " + point.get("serviceName") + " ("
                + point.get("serviceHash") + ")\n");
        sb.append(I18nManager.get(language, "ui.label.clientId") + " : " + point.get("wmonId") + "\n");
        sb.append(I18nManager.get(language, "ui.label.clientIp") + " : " + point.get("ipaddr") + "\n");
        sb.append(I18nManager.get(language, "ui.label.userId") + " : " + point.get("userId") + "\n");
        sb.append(I18nManager.get(language, "ui.label.error") + " : " + point.get("errCode") + "\n");
        sb.append(I18nManager.get(language, "ui.label.http.userAgent") + " : " + point.get("browserName") + "\n");
        sb.append("\n");

        sb.append(I18nManager.get(language, "ui.label.startTime") + " : " + point.get("startTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.endTime") + " : " + point.get("endTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.collectionTime") + " : " + point.get("collectionTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.responseTime") + " : " + point.get("elapsedTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.sqlTime") + " : " + point.get("sqlTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.txcallTime") + " : " + point.get("txcallTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.fetchTime") + " : " + point.get("fetchTime") + "\n");
        sb.append(I18nManager.get(language, "ui.label.cpuTime") + " : " + point.get("cpuTime") + "\n");
        sb.append("\n");

        return sb.toString();
    }

    /**
     * @param point Transaction Point
     * @param profiles 프로파일 리스트
     * @param isMarkup 레이아웃용 마크업을 붙일 경우 true
     */
    public static Map<String, Object> build(TransactionViewData point, PiDataFormat[] profiles, boolean isMarkup, int limit, boolean is_sql_params) {
        Map<String, Object> result = new HashMap<String, Object>();
        StringBuilder head = new StringBuilder();
        StringBuilder foot = new StringBuilder();

        // Every row timestamp is an offset from this value: an agent end time of 10,500 with an
        // elapsed time of 500 gives a start of 10,000.
        long startTime = point.agentEndTime - point.elapsedTime;

        // head is still empty here, so this subtracts 0.
        limit -= head.toString().length();

        // PROFILE TEXT 추가
        addProfileTexts(head, startTime, profiles, isMarkup, limit, is_sql_params);

        // FOOT 생성
        if(profiles.length > 0){
            // The END gap runs from the last step's offset to the agent end time: an end of
            // 10,500, a start of 10,000 and a last STime of 420 give 80.
            PiDataFormat lastPdf = profiles[profiles.length-1];
            // An SCPU of -1 means no CPU value, so the CPU column is left blank.
            if(lastPdf.getSCPU() == -1){
                foot.append(String.format("\r\n[    ][%1$s][%2$,5d][     ] %3$s", new ExtendedDate(point.collectTime), (point.agentEndTime - (startTime + lastPdf.getSTime())), "END"));
            } else {
                foot.append(String.format("\r\n[    ][%1$s][%2$,5d][%3$,5d] %4$s", new ExtendedDate(point.collectTime), (point.agentEndTime - (startTime + lastPdf.getSTime())), lastPdf.getSCPU(),  "END"));
            }
        } else {
            // With no steps, the END gap is the whole span from start to agent end, and the CPU
            // column shows the transaction's own cpuTime.
            foot.append(String.format("\r\n[    ][%1$s][%2$,5d][%3$,5d] %4$s", new ExtendedDate(point.collectTime), (point.agentEndTime - startTime), point.cpuTime, "END"));
        }

        foot.append("\r\n---------------------------------------------------------------------------------------------------------------------");
        // Both totals use the same 5-wide, comma-grouped number format as the rows.
        foot.append(String.format("\r\n               TOTAL[%1$,5d][%2$,5d]", point.elapsedTime, point.cpuTime));

        // The foot length counts its CRLF pairs and the separator line, not only the visible text.
        limit -= foot.toString().length();

        // Callers read the rendered text under "text" and the leftover budget under "limit".
        result.put("text", head.toString()+foot.toString());
        result.put("limit", limit);
        return result;
    }


    /**
     * ProfileText 만들기
     *
     * @param head		StringBuilder
     * @param startTime	transaction 시작시간
     * @param profiles	Client Point 리스트
     * @param isMarkup	markup 쓸 지(true/false)
     */
    public static void addProfileTexts(StringBuilder head, long startTime, PiDataFormat[] profiles, boolean isMarkup, int limit, boolean is_sql_params){
        // previousTime holds the prior step's STime, and elapsedTime is the current row's gap from
        // it.
        long previousTime = 0, elapsedTime = 0;
        long accumulationTime = 0;		// 누적걸린시간
        int accumulationFetchCount = 0; // 누적 fetch count

        head.append("\r\n---------------------------------------------------------------------------------------------------------------------");
        head.append("\r\n[ No.][ START_TIME ][  GAP][CPU_T]");
        head.append("\r\n---------------------------------------------------------------------------------------------------------------------");
        // The START row always shows a gap and a CPU time of zero at the transaction start time.
        head.append(String.format("\r\n[    ][%1$s][%2$,5d][%3$,5d] %4$s \r\n", new ExtendedDate(startTime), 0, 0, "START"));

        int max = profiles.length;


        // The budget is checked before each row, so the row that pushes limit below zero is still
        // appended and only the rows after it are dropped. limit is a copy here, and these
        // decrements do not reach the caller.
        for(int i=0; i<max && limit >= 0; i++){
            StringBuilder row = new StringBuilder();
            // The first step is measured from 0, so its gap equals its own STime.
            if(i>0){
                previousTime = profiles[i-1].getSTime();
            }

            // A step with an STime of 0 gets a gap of 0 and does not move the accumulated time.
            if(profiles[i].getSTime() == 0) {
                elapsedTime = 0;
            } else {
                // For example, a previous STime of 120 and a current one of 300 give a gap of 180.
                elapsedTime = profiles[i].getSTime() - previousTime;
            }

            long time = profiles[i].getTime();
            // In markup mode, the step's getTime picks a CSS class: 10–99 normal, 100–499 info,
            // 500–999 warning, 1000 or more fatal. Values below 10 get no class, and the first
            // step never gets one.
            if(isMarkup){
                if(i > 0) {
                    if(time > 9 && time < 100) {
                        row.append("<div class=\"normal\"");
                    } else if(time > 99 && time < 500) {
                        row.append("<div class=\"info\"");
                    } else if(time > 499 && time < 1000) {
                        row.append("<div class=\"warning\"");
                    } else if(time > 999) {
                        row.append("<div class=\"fatal\"");
                    } else {
                        row.append("<div");
                    }
                } else {
                    row.append("<div");
                }
                // The data-index attribute carries the step's getIdx, so each HTML row can be
                // matched to its step.
                row.append(" data-index='"+profiles[i].getIdx()+"'>");
            } else {
                // Plain-text rows start with CRLF, while markup rows instead end with
                // "</div>\r\n".
                row.append("\r\n");
            }

            // The START_TIME column is the start time plus the running sum of gaps: gaps of 120
            // and 180 put the second row at start + 300.
            accumulationTime += elapsedTime;

            // Every branch uses the same columns (index, time, gap, CPU, text) and blanks the CPU
            // column when SCPU is -1. The branches differ only in where the text comes from.
            switch(profiles[i].getData().type){
                case -128:
                    if(profiles[i].getSCPU() == -1){
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getFormat()));
                    } else {
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getSCPU(), profiles[i].getFormat()));
                    }
                    break;

                case 48:
                    // Type 48 entries are cast to PiSqlFormat so that is_sql_params can be passed
                    // to its getFormat. These rows also get an extra "\n".
                    PiSqlFormat format = (PiSqlFormat)profiles[i];
                    if(profiles[i].getSCPU() == -1){
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s", format.getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, format.getFormat(is_sql_params)));
                    } else {
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s", format.getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, format.getSCPU(), format.getFormat(is_sql_params)));
                    }
                    row.append("\n");
                    break;
                case 64:
                    PiSqlFetchFormat fetchFormat = (PiSqlFetchFormat)profiles[i];
                    // Fetch counts add up across all type 64 entries, and constructText receives
                    // the running total: fetches of 100 and then 50 rows show 100 and then 150.
                    int fetchCount = fetchFormat.getCount();

                    accumulationFetchCount += fetchCount;
                    String text = PiSqlFetchAction.constructText(fetchFormat.getData(), accumulationFetchCount);

                    if(profiles[i].getSCPU() == -1){
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, text));
                    } else {
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getSCPU(), text));
                    }
                    row.append("\n");
                    break;

                // These types produce the same row as the default branch.
                case -96:
                case 16:
                case 32:
                    if(profiles[i].getSCPU() == -1){
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getFormat()));
                    } else {
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getSCPU(), profiles[i].getFormat()));
                    }
                    break;

                default:
                    if(profiles[i].getSCPU() == -1){
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][     ] %4$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getFormat()));
                    } else {
                        row.append(String.format("[%1$04d][%2$s][%3$,5d][%4$,5d] %5$s", profiles[i].getIdx(), new ExtendedDate(startTime+accumulationTime), elapsedTime, profiles[i].getSCPU(), profiles[i].getFormat()));
                    }
                    break;
            }
            // Only markup rows are closed, matching the div opened above.
            if(isMarkup){
                row.append("</div>\r\n");
            }
            String rowStr = row.toString();
            // The row's full length counts against the budget, including markup and line breaks.
            limit -= rowStr.length();
            head.append(rowStr);
        }
    }
}
