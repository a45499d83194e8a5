package com.draredor.view.ui.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small HTML/SVG element tree: a tag, its attributes in the order they were put, an optional
 * text and child elements. toString() renders it as markup.
 */
public class DomUtil {

	private String tagName;
	private Map<String, Object> attr = new LinkedHashMap<String, Object>();
	private List<DomUtil> children = new ArrayList<DomUtil>();
	private String text;

	public DomUtil(String tagName, JSONObject attr) throws JSONException {
		this.tagName = tagName;
		Iterator<?> keys = attr.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			put(key, attr.get(key));
		}
	}

	public DomUtil(String tagName) throws JSONException {
		this(tagName, new JSONObject());
	}

	/**
	 * Adds a new child element and returns it.
	 */
	public DomUtil append(String tagName, JSONObject attr) throws JSONException {
		return append(new DomUtil(tagName, attr));
	}

	public DomUtil append(String tagName) throws JSONException {
		return append(new DomUtil(tagName));
	}

	public DomUtil append(DomUtil child) {
		children.add(child);
		return child;
	}

	/**
	 * Sets an attribute, replacing an earlier value of the same name.
	 */
	public DomUtil put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		attr.put(key, value);
		return this;
	}

	/**
	 * Adds one declaration to the style attribute.
	 */
	public DomUtil css(String key, Object value) throws JSONException {
		Object style = attr.get("style");
		return put("style", (style == null ? "" : style + ";") + key + ":" + value);
	}

	/**
	 * Sets the element's text, written as given (it may hold markup or entities).
	 */
	public DomUtil textNode(String text) {
		this.text = text;
		return this;
	}

	/**
	 * Sets the element's text with '<', '>', '"' and every '&' that does not start an entity
	 * written as entities.
	 */
	public DomUtil entityNode(String text) {
		return textNode(escape(text));
	}

	protected static String escape(Object value) {
		return String.valueOf(value).replaceAll("&(?!#?\\w+;)", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected String join(JSONArray list, String sep) throws JSONException {
		return JSONUtil.join(list, sep);
	}

	public String render() throws JSONException {
		return render(0, 4);
	}

	/**
	 * Each element starts on its own line, indented by tabIndex * tabSize spaces; an element
	 * without children keeps its text on that line.
	 */
	public String render(int tabIndex, int tabSize) throws JSONException {
		StringBuilder indent = new StringBuilder();
		for (int i = tabIndex * tabSize; i > 0; i--) {
			indent.append(' ');
		}
		StringBuilder sb = new StringBuilder(indent).append('<').append(tagName);
		for (Map.Entry<String, Object> e : attr.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
		}
		sb.append('>');
		if (text != null) {
			sb.append(text);
		}
		if (!children.isEmpty()) {
			for (DomUtil child : children) {
				sb.append('\n').append(child.render(tabIndex + 1, tabSize));
			}
			sb.append('\n').append(indent);
		}
		return sb.append("</").append(tagName).append('>').toString();
	}

	@Override
	public String toString() {
		try {
			return render();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
