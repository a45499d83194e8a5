/*
 * Static helpers for a Swing client: rounding of values to 1-2-5 style steps, blur filters, cached
 * image loading, bar and arc drawing, point and angle geometry in screen coordinates, and small
 * string, color and IP checks. Nearly every member is a stateless static method. The only shared
 * mutable state is the icons cache, which createImageIcon fills and clearIcons empties. The
 * millisecond constants are the steps getTimeUnit rounds to. drawBar and drawSimpleBar leave the
 * Graphics color changed, while drawBar2 and debugPoint restore what they replaced.
 */
package com.draredor.view.util;

import com.draredor.view.LogUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JTable;

public final class ClientUtilities {
	public static final String EMPTY_STRING = "";
	public static final short DAILY_BAR_UNIT_COUNT = 40;
	/**
	 * Durations in milliseconds; getTimeUnit compares against these and their multiples.
	 */
	public static final int ONE_SECOND = 1000;
	public static final int TWO_SECONDS = 2000;
	public static final int FIVE_SECONDS = 5000;
	public static final int TEN_SECONDS = 10000;
	public static final int ONE_MINUTE = 60000;
	public static final int FIVE_MINUTES = 300000;
	public static final int TEN_MINUTES = 600000;
	public static final int ONE_HOUR = 3600000;
	public static final int ONE_DAY = 86400000;

	public static final int HORIZONTAL_ORIENTATION = 0;
	public static final int VERTICAL_ORIENTATION = 1;

	/**
	 * Cache of icons keyed by their resource name under /resource/image/. It is public and
	 * mutable; in this class only createImageIcon adds to it and only clearIcons empties it.
	 */
	public static Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	public static void clearIcons() {
		icons.clear();
	}

	/**
	 * True only when every bit of type is also set in one: one=6 with type=2 gives true, with
	 * type=3 gives false, and a type of 0 is always true.
	 */
	public static boolean hasType(int one, int type) {
		return (one & type) == type;
	}

	/**
	 * Builds a box blur: a (2h+1)×(2v+1) kernel with equal weights summing to 1, so radii 2 and 1
	 * give a 5×3 kernel with each weight 1/15. EDGE_NO_OP copies source pixels unchanged where the
	 * kernel would run off the image.
	 */
	public static ConvolveOp getBlurFilter(int horizontalRadius, int verticalRadius) {
		int width = horizontalRadius * 2 + 1;
		int height = verticalRadius * 2 + 1;

		float weight = 1.0f / (width * height);
		float data[] = new float[width * height];

		for (int i = 0; i < data.length; i++) {
			data[i] = weight;
		}

		Kernel kernel = new Kernel(width, height, data);

		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * Builds a one-dimensional Gaussian kernel of 2·radius+1 taps along one axis; applying a
	 * horizontal filter and then a vertical one gives a two-dimensional Gaussian blur.
	 */
	public static ConvolveOp getGaussianBlurFilter(int radius, boolean horizontal) {
		if (radius < 1) {
			throw new IllegalArgumentException("Radius must be >= 1");
		}

		int size = radius * 2 + 1;
		float[] data = new float[size];
		// Sigma is a third of the radius, so the kernel reaches three standard deviations each
		// side: radius 3 gives 7 taps and sigma 1.
		float sigma = radius / 3.0f;
		float twoSigmaSquare = 2.0f * sigma * sigma;
		float sigmaRoot = (float) Math.sqrt(twoSigmaSquare * Math.PI);
		float total = 0.0f;

		for (int i = -radius; i <= radius; i++) {
			float distance = i * i;
			int index = i + radius;
			data[index] = (float) Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
			total += data[index];
		}

		// Dividing by the sum makes the weights add up to 1, which keeps overall brightness and
		// also cancels the constant sigmaRoot factor.
		for (int i = 0; i < data.length; i++) {
			data[i] /= total;
		}

		Kernel kernel = null;

		if (horizontal) {
			kernel = new Kernel(size, 1, data);
		}
		else {
			kernel = new Kernel(1, size, data);
		}

		return new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
	}

	/**
	 * Reads an image from the classpath under /resource/image/. A missing resource or unreadable
	 * data is logged as a warning and yields null rather than an exception.
	 */
	public static BufferedImage loadImage(String name) {
		URL url = ClientUtilities.class.getResource("/resource/image/" + name);

		try {
			return ImageIO.read(url);
		}
		catch (Exception e) {
			LogUtil.warn(e);
		}

		return null;
	}

	/**
	 * Returns the cached icon for the name, or loads it from /resource/image/ and caches it. A
	 * missing resource returns null and is not cached, so each later call retries the lookup.
	 */
	public static ImageIcon createImageIcon(String name) {
		ImageIcon result = icons.get(name);
		if (result == null) {
			String imgFileName = "/resource/image/" + name;
			java.net.URL imgURL = ClientUtilities.class.getResource(imgFileName);
			if (imgURL != null) {
				result = new ImageIcon(imgURL);
				icons.put(name, result);
			}
		}

		return result;
	}

	/**
	 * Picks a step for height/15 gridlines (at least one) by rounding maxValue divided by that
	 * count up to the next value in the ladder below. For example, maxValue 730 at height 100
	 * gives 6 lines and 730/6 ≈ 121.7, which becomes 200.
	 */
	public static double getSplitUnit(double maxValue, int height) {
		int numOfLine = height / 15;
		if (numOfLine < 1) {
			numOfLine = 1;
		}
		double result = maxValue / numOfLine;

		if (result <= 0.005f) {
			result = 0.005f;
		}
		else if (result <= 0.01f) {
			result = 0.01f;
		}
		else if (result <= 0.02f) {
			result = 0.02f;
		}
		else if (result <= 0.05f) {
			result = 0.05f;
		}
		else if (result <= 0.1f) {
			result = 0.1f;
		}
		else if (result <= 0.2f) {
			result = 0.2f;
		}
		else if (result <= 0.5f) {
			result = 0.5f;
		}
		else if (result <= 1.0f) {
			result = 1f;
		}
		else if (result <= 2.0f) {
			result = 2;
		}
		else if (result <= 5.0f) {
			result = 5;
		}
		else if (result <= 10.0f) {
			result = 10;
		}
		else if (result <= 20.0f) {
			result = 20;
		}
		else if (result <= 50.0f) {
			result = 50;
		}
		else if (result <= 100.0f) {
			result = 100;
		}
		else if (result <= 200.0f) {
			result = 200;
		}
		else if (result <= 1000.0f) {
			result = 1000;
		}
		else if (result <= 2000.0f) {
			result = 2000;
		}
		else if (result <= 5000.0f) {
			result = 5000;
		}
		else if (result <= 10000.0f) {
			result = 10000;
		}
		else if (result <= 20000.0f) {
			result = 20000;
		}
		else if (result <= 50000.0f) {
			result = 50000;
		}
		else if (result <= 100000.0f) {
			result = 100000;
		}
		else if (result <= 200000.0f) {
			result = 200000;
		}
		else if (result <= 500000.0f) {
			result = 500000;
		}
		else if (result <= 1000000.0f) {
			result = 1000000;
		}
		else if (result <= 2000000.0f) {
			result = 2000000;
		}
		else if (result <= 5000000.0f) {
			result = 5000000;
		}
		else {
			// Above 5,000,000 the step is built from the digit count. A leading digit above 5
			// gives 2 followed by one zero per digit (7,000,000 → 20,000,000); otherwise it is 5
			// followed by one fewer zero (12,000,000 → 50,000,000).
			String text = Long.toString((long) result);

			StringBuilder value = new StringBuilder();
			if (text.charAt(0) > '5') {
				value.append(2);
				for (int i = 0; i < text.length(); i++) {
					value.append("0");
				}
			}
			else {
				value.append(5);
				for (int i = 1; i < text.length(); i++) {
					value.append("0");
				}
			}

			result = Double.parseDouble(value.toString());
		}

		return result;
	}

	/**
	 * Rounds a maximum up to the next ladder value, so 0.03 becomes 0.05 and 150 becomes 200. Zero
	 * and negative inputs become 0.005.
	 */
	public static float getMaxValue(float maxValue) {
		float result = maxValue;

		if (result <= 0.005f) {
			result = 0.005f;
		}
		else if (result <= 0.01f) {
			result = 0.01f;
		}
		else if (result <= 0.02f) {
			result = 0.02f;
		}
		else if (result <= 0.05f) {
			result = 0.05f;
		}
		else if (result <= 0.1f) {
			result = 0.1f;
		}
		else if (result <= 0.2f) {
			result = 0.2f;
		}
		else if (result <= 0.5f) {
			result = 0.5f;
		}
		else if (result <= 1.0f) {
			result = 1f;
		}
		else if (result <= 2.0f) {
			result = 2;
		}
		else if (result <= 5.0f) {
			result = 5;
		}
		else if (result <= 10.0f) {
			result = 10;
		}
		else if (result <= 20.0f) {
			result = 20;
		}
		else if (result <= 50.0f) {
			result = 50;
		}
		else if (result <= 100.0f) {
			result = 100;
		}
		else if (result <= 200.0f) {
			result = 200;
		}
		else if (result <= 1000.0f) {
			result = 1000;
		}
		else if (result <= 2000.0f) {
			result = 2000;
		}
		else if (result <= 5000.0f) {
			result = 5000;
		}
		else if (result <= 10000.0f) {
			result = 10000;
		}
		else if (result <= 20000.0f) {
			result = 20000;
		}
		else if (result <= 50000.0f) {
			result = 50000;
		}
		else if (result <= 100000.0f) {
			result = 100000;
		}
		else if (result <= 200000.0f) {
			result = 200000;
		}
		else if (result <= 500000.0f) {
			result = 500000;
		}
		else if (result <= 1000000.0f) {
			result = 1000000;
		}
		else if (result <= 2000000.0f) {
			result = 2000000;
		}
		else if (result <= 5000000.0f) {
			result = 5000000;
		}
		else {
			// Above 5,000,000: a leading digit of 5 or more gives 1 followed by one zero per digit
			// (7,000,000 → 10,000,000). Otherwise it is 5 followed by one fewer zero (30,000,000 →
			// 50,000,000).
			String text = Long.toString((long) result);

			StringBuilder value = new StringBuilder();
			if (text.charAt(0) >= '5') {
				value.append(1);
				for (int i = 0; i < text.length(); i++) {
					value.append("0");
				}
			}
			else {
				value.append(5);
				for (int i = 1; i < text.length(); i++) {
					value.append("0");
				}
			}

			result = Float.parseFloat(value.toString());
		}

		if (result == 0) {
			result = 10;
		}

		return result;
	}

	/**
	 * Rounds a millisecond interval up to the next tick step between one second and twelve hours,
	 * so 45,000 becomes 60,000 and 2.5 hours becomes 3 hours. Values above twelve hours are
	 * returned unchanged.
	 */
	public static int getTimeUnit(int scale) {
		int result = scale;

		if (scale <= ONE_SECOND) {
			result = ONE_SECOND;
		}
		else if (scale <= TWO_SECONDS) {
			result = TWO_SECONDS;
		}
		else if (scale <= FIVE_SECONDS) {
			result = FIVE_SECONDS;
		}
		else if (scale <= 10 * ONE_SECOND) {
			result = 10 * ONE_SECOND;
		}
		else if (scale <= 15 * ONE_SECOND) {
			result = 15 * ONE_SECOND;
		}
		else if (scale <= 30 * ONE_SECOND) {
			result = 30 * ONE_SECOND;
		}
		else if (scale <= ONE_MINUTE) {
			result = ONE_MINUTE;
		}
		else if (scale <= 2 * ONE_MINUTE) {
			result = 2 * ONE_MINUTE;
		}
		else if (scale <= FIVE_MINUTES) {
			result = FIVE_MINUTES;
		}
		else if (scale <= TEN_MINUTES) {
			result = TEN_MINUTES;
		}
		else if (scale <= 15 * ONE_MINUTE) {
			result = 15 * ONE_MINUTE;
		}
		else if (scale <= 30 * ONE_MINUTE) {
			result = 30 * ONE_MINUTE;
		}
		else if (scale <= ONE_HOUR) {
			result = ONE_HOUR;
		}
		else if (scale <= 2 * ONE_HOUR) {
			result = 2 * ONE_HOUR;
		}
		else if (scale <= 3 * ONE_HOUR) {
			result = 3 * ONE_HOUR;
		}
		else if (scale <= 4 * ONE_HOUR) {
			result = 4 * ONE_HOUR;
		}
		else if (scale <= 6 * ONE_HOUR) {
			result = 6 * ONE_HOUR;
		}
		else if (scale <= 12 * ONE_HOUR) {
			result = 12 * ONE_HOUR;
		}

		return result;
	}

	/**
	 * Needs at least four colors: a gradient from colors[0] to colors[1] inside, colors[2] for a
	 * 2-pixel top and left edge, and colors[3] for a 1-pixel right and bottom edge. The gradient
	 * runs diagonally to a point 1.5 widths right of the left edge at the bottom, so the
	 * lower-right corner stays short of pure colors[1].
	 */
	public static void drawBar(Graphics2D g2, Rectangle r, Color[] colors) {
		Paint oldPaint = g2.getPaint();
		GradientPaint gradient = new GradientPaint(r.x, r.y, colors[0], r.x + r.width + r.width / 2, r.y + r.height,
				colors[1]);
		g2.setPaint(gradient);
		g2.fillRect(r.x + 1, r.y + 1, r.width - 1, r.height - 2);
		g2.setPaint(oldPaint);

		// Edges are drawn after the fill so they sit on top of it. setColor also replaces the
		// paint just restored, leaving colors[3] set on return.
		g2.setColor(colors[2]);
		g2.fillRect(r.x, r.y, 2, r.height);
		g2.fillRect(r.x, r.y, r.width, 2);

		g2.setColor(colors[3]);
		g2.fillRect(r.x + r.width - 1, r.y + 1, 1, r.height - 1);
		g2.fillRect(r.x + 1, r.y + r.height - 1, r.width - 1, 1);
	}

	/**
	 * Fills the whole rectangle with a vertical gradient from colors[0] at the top to colors[1] at
	 * half height. Because the gradient is acyclic, the lower half is solid colors[1].
	 */
	public static void drawBar2(Graphics2D g2, Rectangle r, Color[] colors) {
		Paint oldPaint = g2.getPaint();
		GradientPaint gradient = new GradientPaint(r.x, r.y, colors[0], r.x, r.y + r.height / 2, colors[1]);
		g2.setPaint(gradient);
		g2.fillRect(r.x, r.y, r.width, r.height);
		g2.setPaint(oldPaint);
	}

	/**
	 * The raised 3D fill derives its highlight and shadow edges from the given color.
	 */
	public static void drawSimpleBar(Graphics2D g2, Rectangle r, Color color) {
		g2.setColor(color);
		g2.fill3DRect(r.x, r.y, r.width, r.height, true);
	}

	/**
	 * Collects the current call stack, one frame per line, skipping frame 0 (this method itself)
	 * so the output starts at the caller.
	 */
	public static StringBuilder getStackTrace() {
		StringBuilder result = new StringBuilder();
		StackTraceElement[] stackTrace = (new Exception()).getStackTrace();

		for (int i = 0; i < stackTrace.length; i++) {
			if (i == 0) {
				continue;
			}

			result.append(stackTrace[i].toString() + "\n");
		}

		return result;
	}

	/**
	 * Checks the string in the parameter is null or is empty text.
	 * 
	 * @param value
	 *            the text value to check
	 * @return true if the string in the parameter is null or is empty text
	 */
	public static boolean isEmpty(String value) {
		return ((value == null) || (value.trim().length() == 0)) ? true : false;
	}

	/**
	 * Checks the string in the parameter is not null and not empty text.
	 * 
	 * @param value
	 *            the text value to check
	 * @return true if the string in the parameter is not null and not empty text.
	 */
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Null, blank, "*" and "*.*.*.*" are accepted as wildcards. Otherwise there must be exactly
	 * four dot-separated parts, each either * or one to three digits, where a three-digit part
	 * starts with 1 or 2. So "192.168.*.1" passes and "10.0.0" fails.
	 */
	public static boolean isValidIp(String ip) {
		if (isEmpty(ip) || ip.equals("*") || ip.equals("*.*.*.*")) {
			return true;
		}

		Pattern pattern = Pattern.compile("^((1|2)?[0-9]?[0-9]|\\*)([.]((1|2)?[0-9]?[0-9]|\\*)){3}$");
		Matcher matcher = pattern.matcher(ip);
		if (!matcher.find()) {
			return false;
		}

		return true;
	}

	/**
	 * Formats epoch milliseconds in the default time zone as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDateTime(long time) {
		return String.format("%1tF %2tT", time, time);
	}

	/**
	 * Prints the time of day as HH:mm:ss to standard output.
	 */
	public static void printTime(long time) {
		System.out.printf("%1tT\n", time);
	}

	public static void debugPoint(Graphics g, double x, double y) {
		debugPoint(g, (float) x, (float) y);
	}

	/**
	 * Marks the point with a 5×5 red dot centred on it, then restores the previous color.
	 */
	public static void debugPoint(Graphics g, float x, float y) {
		Color color = g.getColor();
		g.setColor(Color.RED);
		g.fillOval((int) (x - 2), (int) (y - 2), 5, 5);
		g.setColor(color);
	}

	public static Arc2D.Float getArc(Point2D.Float center, float radius) {
		return getArc(center, radius, radius);
	}

	/**
	 * A full 360-degree ellipse around center; with OPEN there are no closing segments, and a full
	 * sweep closes on itself anyway.
	 */
	public static Arc2D.Float getArc(Point2D.Float center, float radiusW, float radiusH) {
		return new Arc2D.Float(center.x - radiusW, center.y - radiusH, radiusW * 2, radiusH * 2, 0, 360, Arc2D.OPEN);
	}

	public static Arc2D.Float getArcOpen(Point2D.Float center, float radius, float startAngle, float extent) {
		return new Arc2D.Float(center.x - radius, center.y - radius, radius * 2, radius * 2, startAngle, extent,
				Arc2D.OPEN);
	}

	public static Arc2D.Float getArc(Point2D.Float center, float radius, float startAngle, float extent) {
		return getArc(center, radius, radius, startAngle, extent);
	}

	/**
	 * PIE closure joins both arc ends to the centre, so filling the shape gives a sector.
	 */
	public static Arc2D.Float getArc(Point2D.Float center, float radiusW, float radiusH, float startAngle,
			float extent) {
		return new Arc2D.Float(center.x - radiusW, center.y - radiusH, radiusW * 2, radiusH * 2, startAngle, extent,
				Arc2D.PIE);
	}

	/**
	 * CHORD closure joins the two arc ends with a straight line.
	 */
	public static Arc2D.Float getOval(Point2D.Float center, float radiusW, float radiusH, float startAngle,
			float extent) {
		return new Arc2D.Float(center.x - radiusW, center.y - radiusH, radiusW * 2, radiusH * 2, startAngle, extent,
				Arc2D.CHORD);
	}

	/**
	 * Angle is in degrees counterclockwise from the positive x axis. The sine is subtracted
	 * because screen y grows downward, so 90 degrees gives the point radius pixels above center.
	 */
	public static Point2D.Float getPoint(Point2D.Float center, float radius, float angle) {
		final float radians = (float) Math.toRadians(angle);
		return new Point2D.Float(center.x + radius * (float) Math.cos(radians), center.y - radius
				* (float) Math.sin(radians));
	}

	public static Point2D.Float getPoint(Point2D.Float center, float radiusW, float radiusH, float angle) {
		// A 10-degree arc starting at angle+10 and sweeping back by 10 ends exactly where the ray
		// at angle meets the ellipse.
		Point2D result = getArc(center, radiusW, radiusH, angle + 10, -10).getEndPoint();
		return new Point2D.Float((float) result.getX(), (float) result.getY());
	}

	/**
	 * Takes the acute angle between the line from one to two and the x axis, maps it to 270–360
	 * degrees, and returns the point size away from two in that direction. Coincident points
	 * divide 0 by 0 and give NaN coordinates.
	 */
	public static Point2D.Float getPoint(Point2D.Float one, Point2D.Float two, float size) {
		float distance = (float) one.distance(two);
		float angle = Math.abs(two.x - one.x) / distance;
		angle = (float) (360 - Math.toDegrees(Math.acos(angle)));
		return getPoint(two, size, angle);
	}

	/**
	 * Gets 0–90 degrees from the horizontal distance over the length, then mirrors it to 270–360
	 * when two lies below one on screen. For example, one (0,0) and two (1,1) give acos(0.707) =
	 * 45, and since two is lower the result is 315.
	 */
	public static float getAngle(Point2D.Float one, Point2D.Float two) {
		float distance = (float) one.distance(two);
		float angle = Math.abs(two.x - one.x) / distance;
		angle = (float) Math.toDegrees(Math.acos(angle));

		if (one.y < two.y) {
			angle = 360 - angle;
		}

		return angle;
	}

	/**
	 * Clamps value into [min, max]; if min exceeds max, the result is max.
	 */
	public static float getValue(float value, float min, float max) {
		value = Math.max(min, value);
		value = Math.min(max, value);
		return value;
	}

	/**
	 * Returns a new array in reverse order and leaves the input unchanged.
	 */
	public static String[] reverse(String[] target) {
		String[] result = new String[target.length];

		for (int i = target.length; i > 0; i--) {
			result[target.length - i] = target[i - 1];
		}

		return result;
	}

	/**
	 * Parses an "r,g,b" string of three integer parts. Null, blank, or any count other than three
	 * parts yields null. Parts are not trimmed, so "255, 0, 0" throws NumberFormatException, and
	 * components outside 0–255 make Color throw.
	 */
	public static Color getColor(String color) {
		if (!isEmpty(color)) {
			String[] colors = color.split(",");

			if (colors.length == 3) {
				return new Color(new Integer(colors[0]), new Integer(colors[1]), new Integer(colors[2]));
			}
		}

		return null;
	}

	/**
	 * Returns where two segments cross, or null if they don't touch. The point comes from the
	 * determinant form of the infinite-line intersection; for overlapping parallel segments the
	 * denominator is zero, and the coordinates come out NaN or infinite.
	 */
	public static Point2D.Double getLineIntersection(Line2D.Double l1, Line2D.Double l2) {
		if (!l1.intersectsLine(l2)) {
			return null;
		}

		double x1 = l1.getX1();
		double y1 = l1.getY1();
		double x2 = l1.getX2();
		double y2 = l1.getY2();

		double x3 = l2.getX1();
		double y3 = l2.getY1();
		double x4 = l2.getX2();
		double y4 = l2.getY2();

		Point2D.Double result = new Point2D.Double();
		result.x = det(det(x1, y1, x2, y2), x1 - x2, det(x3, y3, x4, y4), x3 - x4)
				/ det(x1 - x2, y1 - y2, x3 - x4, y3 - y4);
		result.y = det(det(x1, y1, x2, y2), y1 - y2, det(x3, y3, x4, y4), y3 - y4)
				/ det(x1 - x2, y1 - y2, x3 - x4, y3 - y4);

		return result;
	}

	/**
	 * Determinant of the 2×2 matrix with rows (a, b) and (c, d).
	 */
	public static double det(double a, double b, double c, double d) {
		return a * d - b * c;
	}
	
	/**
	 * Fixes the header height at 20 pixels, with a preferred width equal to the total column
	 * width.
	 */
	public static void setTableHeaderHeight(JTable table) {
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 20));
	}
}
