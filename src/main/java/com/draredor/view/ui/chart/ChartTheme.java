/*
 * Holds two chart style themes as public static JSONObjects, each parsed once from a JSON string
 * literal when the class is first initialized. Each theme maps style keys to strings or numbers:
 * background and font settings, a colors palette array, and per-chart-type border, opacity,
 * tooltip, scroll and crosshair values. Callers read the fields directly and nothing copies them,
 * so all readers share the same two objects.
 */
package com.draredor.view.ui.chart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both fields are public and not final, so an assignment, or a put on either object from any code,
 * changes the theme for every later reader in the JVM.
 */
public class ChartTheme {

  /**
   * Light theme: white background, 11px #333333 text, a 20-color palette and tooltipOpacity 0.7.
   * It is the only theme with titleFontBorder, so code reading that key from DARK finds it absent.
   */
  public static JSONObject JENNIFER;
  /**
   * Dark theme: #222222 background, 12px #c5c5c5 text and a 16-color palette. Only this theme
   * defines gridBorderDashArray, gaugeFontColor and scatterHoverColor, so a reader that switches
   * themes must cope with those keys being missing from JENNIFER.
   */
  public static JSONObject DARK;

  static {
    // A static initializer cannot throw the checked JSONException, so both parses are wrapped
    // here. Because they share this one block, a failure while parsing JENNIFER also skips DARK.
    try {
      // The literal fixes each value's type. Colors and sizes are strings such as "11px", while
      // widths, radii and opacities are JSON numbers, for example areaOpacity 0.5 and
      // lineBorderWidth 2, so a reader needs numeric getters for them. The colors entry parses to
      // a JSONArray of 20 strings.
      JENNIFER = new JSONObject("{\n" +
          "    \"name\": \"jennifer\",\n" +
          "    \"backgroundColor\": \"white\",\n" +
          "    \"fontSize\": \"11px\",\n" +
          "    \"fontColor\": \"#333333\",\n" +
          "    \"fontFamily\": \"arial,Tahoma,verdana\",\n" +
          "    \"colors\": [\n" +
          "        \"#7977C2\",\n" +
          "        \"#7BBAE7\",\n" +
          "        \"#FFC000\",\n" +
          "        \"#FF7800\",\n" +
          "        \"#87BB66\",\n" +
          "        \"#1DA8A0\",\n" +
          "        \"#929292\",\n" +
          "        \"#555D69\",\n" +
          "        \"#0298D5\",\n" +
          "        \"#FA5559\",\n" +
          "        \"#F5A397\",\n" +
          "        \"#06D9B6\",\n" +
          "        \"#C6A9D9\",\n" +
          "        \"#6E6AFC\",\n" +
          "        \"#E3E766\",\n" +
          "        \"#C57BC3\",\n" +
          "        \"#DF328B\",\n" +
          "        \"#96D7EB\",\n" +
          "        \"#839CB5\",\n" +
          "        \"#9228E4\"\n" +
          "    ],\n" +
          "    \"gridFontColor\": \"#333333\",\n" +
          "    \"gridActiveFontColor\": \"#ff7800\",\n" +
          "    \"gridBorderWidth\": 1,\n" +
          "    \"gridBorderColor\": \"#ececec\",\n" +
          "    \"gridAxisBorderColor\": \"#ebebeb\",\n" +
          "    \"gridAxisBorderWidth\": 1,\n" +
          "    \"gridActiveBorderColor\": \"#ff7800\",\n" +
          "    \"gridActiveBorderWidth\": 1,\n" +
          "    \"gaugeBackgroundColor\": \"#ececec\",\n" +
          "    \"gaugeArrowColor\": \"black\",\n" +
          "    \"pieBorderColor\": \"white\",\n" +
          "    \"pieBorderWidth\": 1,\n" +
          "    \"donutBorderColor\": \"white\",\n" +
          "    \"donutBorderWidth\": 1,\n" +
          "    \"areaOpacity\": 0.5,\n" +
          "    \"bubbleOpacity\": 0.5,\n" +
          "    \"bubbleBorderWidth\": 1,\n" +
          "    \"candlestickBorderColor\": \"black\",\n" +
          "    \"candlestickBackgroundColor\": \"white\",\n" +
          "    \"candlestickInvertBorderColor\": \"red\",\n" +
          "    \"candlestickInvertBackgroundColor\": \"red\",\n" +
          "    \"ohlcBorderColor\": \"black\",\n" +
          "    \"ohlcInvertBorderColor\": \"red\",\n" +
          "    \"ohlcBorderRadius\": 5,\n" +
          "    \"lineBorderWidth\": 2,\n" +
          "    \"pathOpacity\": 0.5,\n" +
          "    \"pathBorderWidth\": 1,\n" +
          "    \"scatterBorderColor\": \"white\",\n" +
          "    \"scatterBorderWidth\": 1,\n" +
          "    \"titleFontColor\": \"#333\",\n" +
          "    \"titleFontSize\": \"13px\",\n" +
          "    \"titleFontBorder\" : \"bold\",\n" +
          "    \"legendFontColor\": \"#333\",\n" +
          "    \"legendFontSize\": \"11px\",\n" +
          "    \"tooltipFontColor\": \"#333\",\n" +
          "    \"tooltipFontSize\": \"11px\",\n" +
          "    \"tooltipBackgroundColor\": \"white\",\n" +
          "    \"tooltipBorderColor\": \"#aaaaaa\",\n" +
          "    \"tooltipOpacity\": 0.7,\n" +
          "    \"scrollBackgroundColor\": \"#dcdcdc\",\n" +
          "    \"scrollThumbBackgroundColor\": \"#b2b2b2\",\n" +
          "    \"scrollThumbBorderColor\": \"#9f9fa4\",\n" +
          "    \"zoomBackgroundColor\": \"red\",\n" +
          "    \"zoomFocusColor\": \"gray\",\n" +
          "    \"crossBorderColor\": \"#a9a9a9\",\n" +
          "    \"crossBorderWidth\": 1,\n" +
          "    \"crossBorderOpacity\": 0.8,\n" +
          "    \"crossBalloonFontSize\": \"11px\",\n" +
          "    \"crossBalloonFontColor\": \"white\",\n" +
          "    \"crossBalloonBackgroundColor\": \"black\",\n" +
          "    \"crossBalloonOpacity\": 0.5\n" +
          "}");

      // Only reached if JENNIFER parsed. Compared with the light theme, tooltipOpacity and
      // crossBalloonOpacity are 1 instead of 0.7 and 0.5, pathOpacity is 0.2 instead of 0.5, and
      // scatterBorderColor holds the string "none" rather than a color.
      DARK = new JSONObject("{\n" +
          "    \"name\" : \"dark\",\n" +
          "    \"backgroundColor\": \"#222222\",\n" +
          "    \"fontSize\": \"12px\",\n" +
          "    \"fontColor\": \"#c5c5c5\",\n" +
          "    \"fontFamily\": \"arial,Tahoma,verdana\",\n" +
          "    \"colors\": [\n" +
          "        \"#12f2e8\",\n" +
          "        \"#26f67c\",\n" +
          "        \"#e9f819\",\n" +
          "        \"#b78bf9\",\n" +
          "        \"#f94590\",\n" +
          "        \"#8bccf9\",\n" +
          "        \"#9228e4\",\n" +
          "        \"#06d9b6\",\n" +
          "        \"#fc6d65\",\n" +
          "        \"#f199ff\",\n" +
          "        \"#c8f21d\",\n" +
          "        \"#16a6e5\",\n" +
          "        \"#00ba60\",\n" +
          "        \"#91f2a1\",\n" +
          "        \"#fc9765\",\n" +
          "        \"#f21d4f\"\n" +
          "    ],\n" +
          "    \"gridFontColor\": \"#868686\",\n" +
          "    \"gridActiveFontColor\": \"#ff762d\",\n" +
          "    \"gridBorderColor\": \"#464646\",\n" +
          "    \"gridBorderWidth\": 1,\n" +
          "    \"gridBorderDashArray\": \"none\",\n" +
          "    \"gridAxisBorderColor\": \"#464646\",\n" +
          "    \"gridAxisBorderWidth\": 1,\n" +
          "    \"gridActiveBorderColor\": \"#ff7800\",\n" +
          "    \"gridActiveBorderWidth\": 1,\n" +
          "    \"gaugeBackgroundColor\": \"#3e3e3e\",\n" +
          "    \"gaugeArrowColor\": \"#a6a6a6\",\n" +
          "    \"gaugeFontColor\": \"#c5c5c5\",\n" +
          "    \"pieBorderColor\": \"#232323\",\n" +
          "    \"pieBorderWidth\": 1,\n" +
          "    \"donutBorderColor\": \"#232323\",\n" +
          "    \"donutBorderWidth\": 1,\n" +
          "    \"areaOpacity\": 0.5,\n" +
          "    \"bubbleOpacity\": 0.5,\n" +
          "    \"bubbleBorderWidth\": 1,\n" +
          "    \"candlestickBorderColor\": \"#14be9d\",\n" +
          "    \"candlestickBackgroundColor\": \"#14be9d\",\n" +
          "    \"candlestickInvertBorderColor\": \"#ff4848\",\n" +
          "    \"candlestickInvertBackgroundColor\": \"#ff4848\",\n" +
          "    \"ohlcBorderColor\": \"#14be9d\",\n" +
          "    \"ohlcInvertBorderColor\": \"#ff4848\",\n" +
          "    \"ohlcBorderRadius\": 5,\n" +
          "    \"lineBorderWidth\": 2,\n" +
          "    \"pathOpacity\": 0.2,\n" +
          "    \"pathBorderWidth\": 1,\n" +
          "    \"scatterBorderColor\": \"none\",\n" +
          "    \"scatterBorderWidth\": 1,\n" +
          "    \"scatterHoverColor\": \"#222222\",\n" +
          "    \"titleFontColor\": \"#ffffff\",\n" +
          "    \"titleFontSize\": \"14px\",\n" +
          "    \"legendFontColor\": \"#ffffff\",\n" +
          "    \"legendFontSize\": \"11px\",\n" +
          "    \"tooltipFontColor\": \"#333333\",\n" +
          "    \"tooltipFontSize\": \"12px\",\n" +
          "    \"tooltipBackgroundColor\": \"white\",\n" +
          "    \"tooltipBorderColor\": \"white\",\n" +
          "    \"tooltipOpacity\": 1,\n" +
          "    \"scrollBackgroundColor\": \"#3e3e3e\",\n" +
          "    \"scrollThumbBackgroundColor\": \"#666666\",\n" +
          "    \"scrollThumbBorderColor\": \"#686868\",\n" +
          "    \"zoomBackgroundColor\": \"red\",\n" +
          "    \"zoomFocusColor\": \"gray\",\n" +
          "    \"crossBorderColor\": \"#a9a9a9\",\n" +
          "    \"crossBorderWidth\": 1,\n" +
          "    \"crossBorderOpacity\": 0.8,\n" +
          "    \"crossBalloonFontSize\": \"11px\",\n" +
          "    \"crossBalloonFontColor\": \"#333\",\n" +
          "    \"crossBalloonBackgroundColor\": \"white\",\n" +
          "    \"crossBalloonOpacity\": 1\n" +
          "}");
    } catch (JSONException e) {
      // The trace is only printed, so class initialization still completes. Any field whose parse
      // did not finish stays null, and later readers see null rather than an initialization error.
      e.printStackTrace();
    }
  }
}
