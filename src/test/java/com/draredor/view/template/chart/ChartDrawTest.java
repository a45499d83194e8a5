/*
 * Calls the chart drawing code with small JSON series and checks the geometry of the SVG that
 * comes back. BarChart returns the SVG directly as a base64 data URL, while LineChart returns it
 * inside a JSON object under "render"; svg() turns either into a DOM. shapes() counts only
 * elements inside g groups whose class starts with brush, so other rects or polylines in the image
 * do not enter the counts. texts() collects every text node for the label checks, and each
 * expected coordinate comes from the drawing area bounds noted above the checks.
 */
package com.draredor.view.template.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draredor.view.template.TemplateTimeUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The report template build draws its bar and line charts as SVG images: each bar and each line
 * point lies where its value and time put it on the chart's drawing area.
 */
public class ChartDrawTest {

	private static final long HOUR = 3600000L;
	/**
	 * A fixed instant floored to a whole hour: 1500000000000 / 3600000 = 416666 whole hours, so
	 * STIME is 1499997600000 and every bucket start lands on an hour mark.
	 */
	private static final long STIME = 1500000000000L / HOUR * HOUR;

	@Test
	public void barChartDrawsOneColumnPerBucketScaledToTheAxisMaximum() throws Exception {
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("start", STIME).put("func", 10));
		list.put(new JSONObject().put("start", STIME + HOUR).put("func", 25));
		list.put(new JSONObject().put("start", STIME + 2 * HOUR).put("func", 50));
		Document svg = svg(BarChart.drawBarChartMetrics(new JSONObject().put("colorIndex", 0).put("title", "TPS"),
				list, STIME, STIME + 3 * HOUR, "func"));

		// drawing area: x 60..706, y 45..170; three bands of 646/3 less 10 on each side; max 50
		List<Element> bars = shapes(svg, "rect");
		assertEquals(3, bars.size());
		// Band width is 646 / 3 = 215.33 px; each bar keeps 10 px off both sides, so it is 195.33
		// px wide and starts 10 px into its band.
		double band = 646.0 / 3;
		double[] values = { 10, 25, 50 };
		for (int i = 0; i < 3; i++) {
			Element bar = bars.get(i);
			assertEquals(60 + i * band + 10, num(bar, "x"), 0.01);
			assertEquals(band - 20, num(bar, "width"), 0.01);
			// Heights scale against the largest value, 50, over the 125 px area: 10 gives 25, 25
			// gives 62.5, and 50 gives the full 125.
			assertEquals(values[i] / 50 * 125, num(bar, "height"), 0.01);
			// Bars rise from the bottom edge, so y plus height must come back to 170.
			assertEquals(170, num(bar, "y") + num(bar, "height"), 0.01);
			assertEquals("#7473bb", bar.getAttribute("fill"));
		}
		assertTrue(texts(svg).contains(TemplateTimeUtil.format(STIME + HOUR, "HH:mm")));
		assertTrue(texts(svg).contains("TPS"));
	}

	@Test
	public void lineChartPlacesPointsByTimeAndValueAndSkipsBucketsWithoutOne() throws Exception {
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("start", STIME).put("column0", 2.0));
		// This bucket has no column0, so the line must pass over it rather than plot a zero.
		list.put(new JSONObject().put("start", STIME + 15 * 60000L));
		list.put(new JSONObject().put("start", STIME + 30 * 60000L).put("column0", 5.0));
		list.put(new JSONObject().put("start", STIME + 45 * 60000L).put("column0", 1.0));
		JSONObject series = new JSONObject().put("column0", new JSONObject().put("text", "WAS1 TPS"));
		JSONObject result = LineChart.drawLineChartMetrics(new JSONObject().put("title", "Daily"), STIME,
				STIME + HOUR, new JSONArray(), list, series);
		Document svg = svg(result.getString("render"));

		// drawing area: x 60..516 over one hour, y 45..205 from 0 to the axis maximum 5
		List<Element> lines = shapes(svg, "polyline");
		assertEquals(1, lines.size());
		// points is a space-separated list of x,y pairs; three pairs remain because the empty
		// bucket is left out.
		String[] points = lines.get(0).getAttribute("points").trim().split("\\s+");
		double[][] expected = { { 0, 2 }, { 30, 5 }, { 45, 1 } };
		assertEquals(expected.length, points.length);
		for (int i = 0; i < expected.length; i++) {
			String[] xy = points[i].split(",");
			// Minutes over 60 scale onto the 456 px width: 30 minutes gives 60 + 228 = 288.
			assertEquals(60 + expected[i][0] / 60 * 456, Double.parseDouble(xy[0]), 0.01);
			// y counts up from the bottom at 205: 5, the axis maximum, reaches 45 at the top, and
			// 2 gives 205 - 64 = 141.
			assertEquals(205 - expected[i][1] / 5 * 160, Double.parseDouble(xy[1]), 0.01);
		}
		assertTrue(texts(svg).contains(TemplateTimeUtil.format(STIME + 30 * 60000L, "HH:mm")));
		assertTrue(texts(svg).contains("WAS1 TPS"));
	}

	@Test
	public void barChartAxisOfValuesAboveFiveMillionKeepsTheBarsInScale() throws Exception {
		JSONArray list = new JSONArray();
		list.put(new JSONObject().put("start", STIME).put("func", 6000000));
		list.put(new JSONObject().put("start", STIME + HOUR).put("func", 3000000));
		Document svg = svg(BarChart.drawBarChartMetrics(new JSONObject().put("colorIndex", 0).put("title", "Heap"),
				list, STIME, STIME + 2 * HOUR, "func"));

		// the axis maximum rounds 6,000,000 up to 10,000,000 over the 125 px high area
		List<Element> bars = shapes(svg, "rect");
		assertEquals(2, bars.size());
		// 6,000,000 / 10,000,000 * 125 = 75, and 3,000,000 gives 37.5; scaling to the raw largest
		// value would have given 125 and 62.5.
		assertEquals(75, num(bars.get(0), "height"), 0.01);
		assertEquals(37.5, num(bars.get(1), "height"), 0.01);
	}

	@Test
	public void lineChartTitleWithAQuoteIsDrawnAsGiven() throws Exception {
		JSONArray list = new JSONArray().put(new JSONObject().put("start", STIME).put("column0", 2.0))
				.put(new JSONObject().put("start", STIME + 30 * 60000L).put("column0", 5.0));
		JSONObject series = new JSONObject().put("column0", new JSONObject().put("text", "WAS1 TPS"));
		JSONObject result = LineChart.drawLineChartMetrics(new JSONObject().put("title", "Today's calls"), STIME,
				STIME + HOUR, new JSONArray(), list, series);
		// The apostrophe must not break the SVG markup, or the parse in svg() fails before any
		// check.
		Document svg = svg(result.getString("render"));

		assertEquals(1, shapes(svg, "polyline").size());
		assertTrue(texts(svg).contains("Today's calls"));
	}

	@Test
	public void emptySeriesDrawsNoShapes() throws Exception {
		Document bar = svg(BarChart.drawBarChartError(new JSONObject().put("colorIndex", 3).put("title", "Errors"),
				new JSONArray(), STIME, STIME + HOUR));
		assertEquals(0, shapes(bar, "rect").size());

		// These buckets have start times only: no value means no point, so no polyline is drawn.
		JSONArray buckets = new JSONArray().put(new JSONObject().put("start", STIME))
				.put(new JSONObject().put("start", STIME + HOUR / 2));
		JSONObject line = LineChart.drawLineChartMetrics(new JSONObject().put("title", "Daily"), STIME,
				STIME + HOUR, new JSONArray(), buckets, new JSONObject().put("column0", new JSONObject().put("text", "x")));
		assertEquals(0, shapes(svg(line.getString("render")), "polyline").size());
	}

	private static Document svg(String dataUrl) throws Exception {
		String prefix = "data:image/svg+xml;base64,";
		// Only an inline base64 SVG data URL is accepted; the prefix is stripped before the bytes
		// are decoded and parsed.
		assertTrue(dataUrl.startsWith(prefix));
		byte[] bytes = Base64.decodeBase64(dataUrl.substring(prefix.length()));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
	}

	/**
	 * The elements of the given tag that the chart's brushes drew.
	 */
	private static List<Element> shapes(Document svg, String tag) {
		List<Element> result = new ArrayList<Element>();
		NodeList groups = svg.getElementsByTagName("g");
		for (int i = 0; i < groups.getLength(); i++) {
			Element g = (Element) groups.item(i);
			if (g.getAttribute("class").startsWith("brush")) {
				NodeList shapes = g.getElementsByTagName(tag);
				for (int j = 0; j < shapes.getLength(); j++) {
					result.add((Element) shapes.item(j));
				}
			}
		}
		return result;
	}

	private static List<String> texts(Document svg) {
		List<String> result = new ArrayList<String>();
		NodeList texts = svg.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++) {
			result.add(texts.item(i).getTextContent());
		}
		return result;
	}

	private static double num(Element e, String name) {
		return Double.parseDouble(e.getAttribute(name));
	}
}
