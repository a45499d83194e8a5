/*
 * Streams downloads to the browser. One endpoint sends a CSV of a single metric's time and value
 * series; the other two send a class file or its source text obtained from an agent. The CSV data
 * comes either from realtime raw data or from per-minute daily statistics, depending on whether
 * the metric is listed as realtime at the domain or instance level. It is formatted with the
 * caller's date pattern and written after a UTF-8 byte order mark. The class and code endpoints
 * set headers through setDownloadHeader, then copy bytes through 2048-byte buffers, logging rather
 * than rethrowing copy errors.
 */
package com.draredor.view.web;

import com.draredor.data.vo.TimeAndValue;
import com.draredor.view.LogUtil;
import com.draredor.view.constant.RealtimeMetrics;
import com.draredor.view.core.Perspective;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.agent.AgentNowStatService;
import com.draredor.view.service.perf.RealtimeDataService;
import com.draredor.view.service.perf.StatisticsAnalysisService;
import com.draredor.view.util.I18nManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import jennifer.util.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

/**
 * 다운로드와 관련된 기능을 처리하는 컨트롤러이다.
 *
 */
@Controller
public class DownloadController extends BaseController {

	@Autowired
	private AgentNowStatService agentNowStatService;
	@Autowired
	private StatisticsAnalysisService statisticsAnalysisService;
	@Autowired
	private RealtimeDataService realtimeDataService;
	@Autowired
	private ServletContext servletContext;
	
	@RequestMapping(value="/download/raw", method=RequestMethod.POST)
	public void downloadRawDataForPerformance(HttpServletResponse response, @RequestParam String dateFormat, @RequestParam String name, @RequestParam short sid, @RequestParam byte otype, @RequestParam short mxid, @RequestParam(defaultValue="0") int oid, @RequestParam long stime, @RequestParam long etime) throws DataServerException, IOException {
		final int CSV_BUFFER_SIZE = 1024 * 10;
		boolean isSupportRealtimeMetrics = false;
		// An oid of 0 is checked against the domain-level realtime metric set; any other oid is
		// checked against the instance-level set.
		if (oid == 0) {
			isSupportRealtimeMetrics = RealtimeMetrics.isInclude("domain", mxid);
		} else {
			isSupportRealtimeMetrics = RealtimeMetrics.isInclude("instance", mxid);
		}
		
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		if (isSupportRealtimeMetrics) {
			List<TimeAndValue> realtimeDataList = realtimeDataService.rawData(sid, otype, mxid, oid, stime, etime);
			for (int i=0;i<realtimeDataList.size();i++) {
				Map<String, Object> rowMap = new HashMap<String, Object>();
				TimeAndValue timeAndValue = realtimeDataList.get(i);
				rowMap.put("time", timeAndValue.time);
				rowMap.put("value", timeAndValue.value);
				resultList.add(rowMap);
			}
		} else {
			// Other metrics come from the daily statistics for the day DateUtil.getYYYYMMDD
			// derives from stime, and etime is not used on this path. Slot i is stamped stime plus
			// i minutes, so slot 3 gets stime + 180000 ms.
			double[] dataArray = statisticsAnalysisService.oneDayStatistic(sid, oid, otype, DateUtil.getYYYYMMDD(stime), mxid);
			for (int i=0;i<dataArray.length;i++) {
				long time = stime + i*60*1000;
				Map<String, Object> rowMap = new HashMap<String, Object>();
				rowMap.put("time", time);
				rowMap.put("value", dataArray[i]);
				resultList.add(rowMap);
			}
		}
		
		// Lowers Y and D so that a pattern such as YYYY-MM-DD becomes yyyy-MM-dd. For
		// SimpleDateFormat, upper-case Y is week year and D is day of year.
		dateFormat = dateFormat.replace('Y', 'y');
		dateFormat = dateFormat.replace('D', 'd');
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		
		// Writes a localized header row and then one row per sample. Every row, including the
		// header, ends with a comma before the newline. Values use their default string form and
		// are not quoted.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(I18nManager.get("ui.label.time")).append(",");
		stringBuilder.append(I18nManager.get("ui.label.value")).append(",");
		stringBuilder.append("\n");
		for (int i=0,len=resultList.size();i<len;i++) {
			Map<String, Object> row = resultList.get(i);
			stringBuilder.append(simpleDateFormat.format(row.get("time"))).append(",");
			stringBuilder.append(row.get("value")).append(",");
			stringBuilder.append("\n");
		}
		
		byte[] data = stringBuilder.toString().getBytes("UTF-8");
		// Re-reads the UTF-8 bytes of the file name as ISO-8859-1, so each byte goes into the
		// Content-Disposition header as one character.
		name = new String(name.getBytes("UTF-8"), "ISO-8859-1");
		InputStream inputStream = new ByteArrayInputStream(data);
		
		// The content type is looked up from the file name's extension through the servlet
		// context.
		response.setContentType(servletContext.getMimeType(name));
		// Adds 3 to the length for the three byte order mark bytes written ahead of the CSV data.
		response.setContentLength(data.length+3);
		String headerKey = "Content-Disposition";
		String headerValue = String.format("attachment; filename=\"%s\"", name);
		response.setHeader(headerKey, headerValue);
		
		OutputStream outStream = response.getOutputStream();
		byte[] buffer = new byte[CSV_BUFFER_SIZE];
		int bytesRead = -1;
		
		/*
		 * 한글이 엑셀에서도 제대로 보이도록 하기 위해 BOM을 써준다.
		 */
		outStream.write(0xEF);
		outStream.write(0xBB);
		outStream.write(0xBF);  
		
		// Copies the in-memory CSV bytes to the response in 10 KB chunks, and the stream is
		// flushed before it is closed.
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, bytesRead);
		}
		
		inputStream.close();
		outStream.flush();
		outStream.close();
	}
	
	@RequestMapping(value="/downloadClass")
	public void downloadClass(@RequestHeader("user-agent") String userAgent, @RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz, WebRequest request) throws UnsupportedEncodingException, DataServerException {
		// The agent service returns the class bytes as an in-memory stream, so available() gives
		// the full byte count used for Content-Length.
		ByteArrayInputStream stream = agentNowStatService.downloadClass(sid, agent, clazz);
		HttpServletResponse response = ((ServletWebRequest) request).getResponse();
		setDownloadHeader(response, clazz, userAgent, stream.available(), "class");
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		// Copy errors are only logged. In finally, bos is closed first, which flushes its buffered
		// bytes to the response before the input is closed.
		try {
			bis = new BufferedInputStream(stream);
			bos = new BufferedOutputStream(response.getOutputStream());
			byte[] buf = new byte[2048];
			int read = 0;
			while ((read = bis.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
		}
	}
	
	@RequestMapping(value="/downloadCode")
	public void downloadCode(@RequestHeader("user-agent") String userAgent, @RequestParam short sid, @RequestParam(defaultValue="0") int agent, @RequestParam String clazz, WebRequest request) throws UnsupportedEncodingException, DataServerException {
		// Fetches the source text of the class from the agent service and sends it as a .java
		// file, or as .php when setDownloadHeader switches the extension.
		String code = agentNowStatService.decompiledCode(sid, agent, clazz);
		HttpServletResponse response = ((ServletWebRequest) request).getResponse();
		// getBytes uses the platform default charset. The same array supplies both the
		// Content-Length value and the body, so the two always agree.
		byte[] codeBytes = code.getBytes();
		setDownloadHeader(response, clazz, userAgent, codeBytes.length, "java");
		
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(new ByteArrayInputStream(codeBytes));
			bos = new BufferedOutputStream(response.getOutputStream());
			byte[] buf = new byte[2048];
			int read = 0;
			while ((read = bis.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					LogUtil.error(e);
				}
			}
		}
	}
	
	private void setDownloadHeader(HttpServletResponse response, String clazz, String userAgent, int length, String fileext) throws UnsupportedEncodingException {
		// reset discards any headers and buffered output already set, so this must run before
		// anything is written to the response.
		response.reset();
		
		String filename = null;
		String mimeType = "application/octet-stream;";
			
		// platform value 3 serves PHP sources
		if (Perspective.currentPlatform.getValue() == 3) {
			fileext = "php";
		}
		
		// The download name is the part after the last dot plus the extension. For example,
		// a.b.Foo with "class" gives Foo.class, and a name without a dot is used whole.
		int dotIndex = clazz.lastIndexOf('.');
		if (dotIndex > -1) {
			filename = clazz.substring(dotIndex+1) + "." + fileext;
		} else {
			filename = clazz + "." + fileext;
		}
		
		// MSIE 5.5 is tested first because its user-agent string also contains "MSIE". Other MSIE
		// versions get a URL-encoded name, and all other browsers get the UTF-8 bytes re-read as
		// latin1.
		if (userAgent.indexOf("MSIE 5.5") != -1) {
			response.setHeader("Content-Type", "doesn/matter;");
			response.setHeader("Content-Disposition", "filename=" + filename + ";");
		} else if (userAgent.indexOf("MSIE") > -1) {
			response.setHeader("Content-Type", "application/octet-stream;");
			response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(filename, "UTF-8") + ";");
		} else {
			response.setHeader("Content-Type", "application/octet-stream;");
			response.setHeader("Content-Disposition", "attachment; filename=" + new String(filename.getBytes("UTF-8"), "latin1") + ";");
		}
		// setContentType replaces the Content-Type header set in the branch above. Every browser
		// therefore ends up with the octet-stream type plus the UTF-8 charset.
		response.setContentType(mimeType + "; charset=UTF-8");
		response.setHeader("Content-Length", "" + length);
		response.setHeader("Content-Transfer-Encoding", "binary;");
		// These headers mark the download as private and not to be cached or reused.
		response.setHeader("Cache-Control", "private");
		response.setHeader("Pragma", "no-cache;");
		response.setHeader("Expires", "-1;");
		
		response.setCharacterEncoding("UTF-8");
	}
}
