package com.draredor.view.ui.util.dom;

import com.draredor.view.ui.util.DomUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root <svg> element of a chart image.
 */
public class Svg extends DomUtil {

	public Svg() throws JSONException {
		super("svg", new JSONObject().put("xmlns", "http://www.w3.org/2000/svg"));
	}
}
