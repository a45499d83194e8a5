package com.draredor.view.ui.chart;

import com.draredor.view.ui.chart.brush.Brush;
import com.draredor.view.ui.chart.brush.ColumnBrush;
import com.draredor.view.ui.chart.brush.AreaBrush;
import com.draredor.view.ui.chart.brush.LineBrush;
import com.draredor.view.ui.chart.brush.PieBrush;
import com.draredor.view.ui.chart.brush.ScatterBrush;
import com.draredor.view.ui.chart.brush.StackAreaBrush;
import com.draredor.view.ui.chart.brush.StackLineBrush;
import com.draredor.view.ui.chart.brush.StackScatterBrush;
import com.draredor.view.ui.util.ChartDateFormat;
import com.draredor.view.ui.util.ChartUnit;
import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.ui.util.dom.Svg;
import com.draredor.view.ui.util.dom.Transform;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a chart as an SVG image. The options are a JSON object (relaxed syntax allowed): width,
 * height, padding {top, right, bottom, left} around the drawing area (50 each by default), data
 * (one object per row), series ({key: {text}}), grid.x and grid.y, brush (one object or a list)
 * and widget (titles and legends). set() changes one option by its dotted path, such as
 * "grid.y.max" or "widget.0.text".
 *
 * Grids: type 'block' gives each data row one band (x only); 'range' scales numbers from 0 (or
 * domain[0]) to max, with ticks every unit (a number or a ChartUnit) or in step parts; 'date'
 * scales times over domain with ticks every step [unit, count]. format is a DecimalFormat pattern
 * or a ChartDateFormat; line draws the grid lines; textRotate turns the x labels; block on a date
 * grid centers each label in the step after its tick; innerPadding narrows the block columns.
 * Brushes: line, area, scatter, stackline, stackarea, stackscatter, column and pie, drawing their
 * target keys (else the series keys) in the brush's colors.
 */
public class ChartBuilder {

	private static final double DEFAULT_PADDING = 50;

	private JSONObject options;
	private JSONObject theme = ChartTheme.JENNIFER;
	private double areaX, areaY, areaWidth, areaHeight;
	private Grid xGrid, yGrid;
	private List<JSONObject> brushes = new ArrayList<JSONObject>();

	public ChartBuilder(String json) throws JSONException {
		this.options = new JSONObject(json);
	}

	/**
	 * Sets the option at a dotted path; number parts index into lists and missing objects are
	 * created.
	 */
	public void set(String key, Object value) throws JSONException {
		String[] keys = key.split("\\.");
		Object target = options;
		for (int i = 0; i < keys.length; i++) {
			boolean last = i == keys.length - 1;
			if (target instanceof JSONArray) {
				JSONArray list = (JSONArray) target;
				int index = Integer.parseInt(keys[i]);
				if (last) {
					list.put(index, value);
				} else {
					target = list.get(index);
				}
			} else {
				JSONObject object = (JSONObject) target;
				if (last) {
					object.put(keys[i], value);
				} else {
					if (object.opt(keys[i]) == null) {
						object.put(keys[i], new JSONObject());
					}
					target = object.get(keys[i]);
				}
			}
		}
	}

	/**
	 * The chart as an SVG data URL, for an img element's src.
	 */
	public String toDataURL() throws JSONException {
		byte[] svg = render().getBytes(StandardCharsets.UTF_8);
		return "data:image/svg+xml;base64," + new String(Base64.encodeBase64(svg), StandardCharsets.US_ASCII);
	}

	private String render() throws JSONException {
		double width = options.optDouble("width", 400);
		double height = options.optDouble("height", 400);
		JSONObject padding = options.optJSONObject("padding");
		if (padding == null) {
			padding = new JSONObject();
		}
		areaX = padding.optDouble("left", DEFAULT_PADDING);
		areaY = padding.optDouble("top", DEFAULT_PADDING);
		areaWidth = width - areaX - padding.optDouble("right", DEFAULT_PADDING);
		areaHeight = height - areaY - padding.optDouble("bottom", DEFAULT_PADDING);

		Svg svg = new Svg();
		svg.put("width", width).put("height", height).put("font-family", theme.optString("fontFamily"))
				.put("font-size", theme.optString("fontSize")).put("fill", theme.optString("fontColor"));
		svg.append("rect", new JSONObject().put("width", width).put("height", height)
				.put("fill", theme.optString("backgroundColor")));

		JSONObject grid = options.optJSONObject("grid");
		JSONObject x = grid == null ? null : grid.optJSONObject("x");
		JSONObject y = grid == null ? null : grid.optJSONObject("y");
		xGrid = new Grid(x == null ? new JSONObject() : x, true);
		yGrid = new Grid(y == null ? new JSONObject() : y, false);
		if (x != null) {
			xGrid.draw(svg.append("g"));
		}
		if (y != null) {
			yGrid.draw(svg.append("g"));
		}

		Object brush = options.opt("brush");
		brushes.clear();
		if (brush instanceof JSONObject) {
			brushes.add((JSONObject) brush);
		} else if (brush instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) brush).length(); i++) {
				brushes.add(((JSONArray) brush).getJSONObject(i));
			}
		}
		for (JSONObject o : brushes) {
			Brush drawer = createBrush(o);
			if (drawer != null) {
				svg.append((DomUtil) drawer.render());
			}
		}

		JSONArray widgets = options.optJSONArray("widget");
		for (int i = 0; widgets != null && i < widgets.length(); i++) {
			JSONObject w = widgets.getJSONObject(i);
			if ("title".equals(w.optString("type"))) {
				drawTitle(svg, w);
			} else if ("legend".equals(w.optString("type"))) {
				drawLegend(svg, w);
			}
		}
		return svg.toString();
	}

	private Brush createBrush(JSONObject o) {
		String type = o.optString("type");
		if ("line".equals(type)) {
			return new LineBrush(this, o);
		} else if ("area".equals(type)) {
			return new AreaBrush(this, o);
		} else if ("scatter".equals(type)) {
			return new ScatterBrush(this, o);
		} else if ("stackline".equals(type)) {
			return new StackLineBrush(this, o);
		} else if ("stackarea".equals(type)) {
			return new StackAreaBrush(this, o);
		} else if ("stackscatter".equals(type)) {
			return new StackScatterBrush(this, o);
		} else if ("column".equals(type)) {
			return new ColumnBrush(this, o);
		} else if ("pie".equals(type)) {
			return new PieBrush(this, o);
		}
		return null;
	}

	private void drawTitle(DomUtil svg, JSONObject w) throws JSONException {
		String text = w.optString("text", "");
		if (text.length() == 0) {
			return;
		}
		JSONObject style = w.optJSONObject("style");
		if (style == null) {
			style = new JSONObject();
		}
		String align = w.optString("align", "center");
		double x = areaX + areaWidth / 2;
		String anchor = "middle";
		if ("start".equals(align) || "left".equals(align)) {
			x = areaX;
			anchor = "start";
		} else if ("end".equals(align) || "right".equals(align)) {
			x = areaX + areaWidth;
			anchor = "end";
		}
		text(svg, x, areaY / 2 + w.optDouble("dy", 0), text, anchor, 0)
				.put("font-size", style.optString("titleFontSize", theme.optString("titleFontSize")))
				.put("font-weight", style.optString("titleFontBorder", theme.optString("titleFontBorder", "normal")))
				.put("fill", theme.optString("titleFontColor"));
	}

	/**
	 * Lists the keys of the widget's brush (its first brush index, else brush 0) with their colors:
	 * on the right of the drawing area from its top, or else in a row below it.
	 */
	private void drawLegend(DomUtil svg, JSONObject w) throws JSONException {
		JSONArray index = w.optJSONArray("brush");
		int brushIndex = index == null ? 0 : index.optInt(0);
		if (brushIndex >= brushes.size()) {
			return;
		}
		JSONObject brush = brushes.get(brushIndex);
		String[] keys = targets(brush);
		JSONObject series = series();
		boolean right = "right".equals(w.optString("position"));
		double x = right ? areaX + areaWidth + 20 : areaX;
		double y = right ? areaY : areaY + areaHeight + 35;
		DomUtil g = svg.append("g");
		for (int i = 0; i < keys.length; i++) {
			JSONObject s = series.optJSONObject(keys[i]);
			String text = s == null ? keys[i] : s.optString("text", keys[i]);
			g.append("rect", new JSONObject().put("x", x).put("y", y).put("width", 10).put("height", 10)
					.put("fill", color(brush, i)));
			text(g, x + 15, y + 9, text, "start", 0).put("fill", theme.optString("legendFontColor"))
					.put("font-size", theme.optString("legendFontSize"));
			if (right) {
				y += 20;
			} else {
				x += 30 + 7 * text.length();
			}
		}
	}

	private DomUtil text(DomUtil parent, double x, double y, String text, String anchor, double rotate)
			throws JSONException {
		Transform t = new Transform("text", new JSONObject().put("x", x).put("y", y).put("text-anchor", anchor));
		if (rotate != 0) {
			t.rotate(rotate, x, y);
		}
		t.entityNode(text);
		return parent.append(t);
	}

	private void line(DomUtil parent, double x1, double y1, double x2, double y2, String color, double width)
			throws JSONException {
		parent.append("line", new JSONObject().put("x1", x1).put("y1", y1).put("x2", x2).put("y2", y2)
				.put("stroke", color).put("stroke-width", width));
	}

	public JSONArray data() {
		JSONArray data = options.optJSONArray("data");
		return data == null ? new JSONArray() : data;
	}

	public JSONObject series() {
		JSONObject series = options.optJSONObject("series");
		return series == null ? new JSONObject() : series;
	}

	public JSONObject theme() {
		return theme;
	}

	/**
	 * The drawing area inside the padding: {x, y, width, height}.
	 */
	public double[] area() {
		return new double[] { areaX, areaY, areaWidth, areaHeight };
	}

	/**
	 * The keys a brush or grid draws: its target (one key or a list), else the series keys, else
	 * the keys of the first data row.
	 */
	public String[] targets(JSONObject o) throws JSONException {
		Object target = o.opt("target");
		if (target instanceof JSONArray) {
			JSONArray list = (JSONArray) target;
			String[] keys = new String[list.length()];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = list.getString(i);
			}
			return keys;
		} else if (target instanceof String && !"".equals(target)) {
			return new String[] { (String) target };
		}
		String[] keys = JSONObject.getNames(series());
		if (keys == null && data().optJSONObject(0) != null) {
			keys = JSONObject.getNames(data().optJSONObject(0));
		}
		return keys == null ? new String[0] : keys;
	}

	/**
	 * The i-th of the brush's colors (else the theme's), repeating when there are fewer colors.
	 */
	public String color(JSONObject brush, int i) {
		JSONArray colors = brush.optJSONArray("colors");
		if (colors == null || colors.length() == 0) {
			colors = theme.optJSONArray("colors");
		}
		return colors.optString(i % colors.length());
	}

	/**
	 * The x position of a data row: the middle of its band on a block grid, else its x target value
	 * scaled.
	 */
	public double x(int index) {
		return xGrid.point(index);
	}

	/**
	 * The y position of a value.
	 */
	public double y(double value) {
		return yGrid.scale(value);
	}

	/**
	 * The width left for a row's columns: its band less the x grid's innerPadding on both sides.
	 */
	public double columnWidth() {
		return Math.max(0, xGrid.band() - 2 * xGrid.o.optDouble("innerPadding", 0));
	}

	private class Grid {
		private JSONObject o;
		private boolean horizontal;
		private String type;
		private String[] keys;
		private double start, length, min, max, interval;
		private List<Double> ticks = new ArrayList<Double>();

		Grid(JSONObject o, boolean horizontal) throws JSONException {
			this.o = o;
			this.horizontal = horizontal;
			this.type = o.optString("type", horizontal ? "block" : "range");
			this.start = horizontal ? areaX : areaY + areaHeight;
			this.length = horizontal ? areaWidth : -areaHeight;
			this.keys = targets(o);
			if (isBlock()) {
				return;
			}
			JSONArray domain = o.optJSONArray("domain");
			if (domain != null) {
				min = domain.getDouble(0);
				max = domain.getDouble(1);
			} else {
				max = o.has("max") ? o.getDouble("max") : dataMax();
			}
			if (!(max > min)) {
				max = min + 1;
			}
			Object unit = o.opt("unit");
			JSONArray step = o.optJSONArray("step");
			if (unit instanceof ChartUnit) {
				interval = ((ChartUnit) unit).getUnit(max, Math.abs(length));
			} else if (unit instanceof Number) {
				interval = ((Number) unit).doubleValue();
			} else if ("date".equals(type) && step != null && step.length() == 2) {
				interval = step.getDouble(1) * millis(step.getString(0));
			} else {
				interval = (max - min) / o.optInt("step", 10);
			}
			if (!(interval > 0) || (max - min) / interval > 1000) {
				interval = (max - min) / 10;
			}
			for (int i = 0; min + i * interval <= max + interval / 1e6; i++) {
				ticks.add(min + i * interval);
			}
		}

		private boolean isBlock() {
			return "block".equals(type);
		}

		private double millis(String unit) {
			if ("seconds".equals(unit)) {
				return 1000;
			} else if ("minutes".equals(unit)) {
				return 60000;
			} else if ("hours".equals(unit)) {
				return 3600000;
			} else if ("days".equals(unit)) {
				return 86400000;
			}
			return 1;
		}

		private double dataMax() {
			double result = 0;
			for (int i = 0; i < data().length(); i++) {
				JSONObject row = data().optJSONObject(i);
				for (int j = 0; row != null && j < keys.length; j++) {
					double value = row.optDouble(keys[j]);
					if (value > result) {
						result = value;
					}
				}
			}
			return result;
		}

		private int count() {
			return Math.max(1, data().length());
		}

		double band() {
			return isBlock() ? areaWidth / count() : Math.abs(length) / count();
		}

		double scale(double value) {
			return start + length * (value - min) / (max - min);
		}

		double point(int index) {
			if (isBlock()) {
				return start + length * (index + 0.5) / count();
			}
			JSONObject row = data().optJSONObject(index);
			return row == null || keys.length == 0 ? Double.NaN : scale(row.optDouble(keys[0]));
		}

		private String label(Object value) {
			Object format = o.opt("format");
			if (value instanceof Number) {
				double number = ((Number) value).doubleValue();
				if (format instanceof ChartDateFormat) {
					return ((ChartDateFormat) format).format((long) number);
				} else if (format instanceof String) {
					return new DecimalFormat((String) format).format(number);
				}
				return number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
			}
			return value == null ? "" : String.valueOf(value);
		}

		void draw(DomUtil g) throws JSONException {
			String lineColor = theme.optString("gridBorderColor");
			double lineWidth = theme.optDouble("gridBorderWidth", 1);
			double bottom = areaY + areaHeight;
			if (horizontal) {
				line(g, areaX, bottom, areaX + areaWidth, bottom, theme.optString("gridAxisBorderColor"),
						theme.optDouble("gridAxisBorderWidth", 1));
			} else {
				line(g, areaX, areaY, areaX, bottom, theme.optString("gridAxisBorderColor"),
						theme.optDouble("gridAxisBorderWidth", 1));
			}
			boolean drawLine = o.optBoolean("line", false);
			double rotate = o.optDouble("textRotate", 0);
			int count = isBlock() ? data().length() : ticks.size();
			for (int i = 0; i < count; i++) {
				double p = isBlock() ? point(i) : scale(ticks.get(i));
				String text;
				if (isBlock()) {
					JSONObject row = data().optJSONObject(i);
					text = label(row == null || keys.length == 0 ? null : row.opt(keys[0]));
				} else {
					text = label(ticks.get(i));
				}
				if (horizontal) {
					double edge = isBlock() ? p - band() / 2 : p;
					if (drawLine) {
						line(g, edge, areaY, edge, bottom, lineColor, lineWidth);
					}
					double x = p;
					if ("date".equals(type) && o.optBoolean("block", false)) {
						x += (scale(min + interval) - scale(min)) / 2;
					}
					text(g, x, bottom + 18, text, rotate == 0 ? "middle" : "end", rotate)
							.put("fill", theme.optString("gridFontColor"));
				} else {
					if (drawLine) {
						line(g, areaX, p, areaX + areaWidth, p, lineColor, lineWidth);
					}
					text(g, areaX - 8, p + 4, text, "end", 0).put("fill", theme.optString("gridFontColor"));
				}
			}
		}
	}
}
