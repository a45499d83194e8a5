/*
 * Adds an SVG transform attribute to a DomUtil element. The translate, rotate and scale setters
 * store one argument string per function name. Render then turns those into space-separated
 * name(args) terms before the base class renders the element.
 */
package com.draredor.view.ui.util.dom;

import com.draredor.view.ui.util.DomUtil;
import com.draredor.view.ui.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transform extends DomUtil {

    /**
     * Keyed by function name, so a second call to the same kind of setter replaces the first; at
     * most one translate, one rotate and one scale are kept.
     */
    private JSONObject orders = new JSONObject();

    public Transform(String tagName, JSONObject attr) throws JSONException {
        super(tagName, attr);
    }

    public Transform(String tagName) throws JSONException {
        super(tagName);
    }

    public Transform translate(double x) throws JSONException {
        orders.put("translate", x);
        return this;
    }

    public Transform rotate(double angle) throws JSONException {
        orders.put("rotate", angle);
        return this;
    }

    public Transform translate(double x, double y) throws JSONException {
        orders.put("translate", x + " " + y);
        return this;
    }

    public Transform scale(double xScale, double yScale) throws JSONException {
        orders.put("scale", xScale + " " + yScale);
        return this;
    }

    public Transform rotate(double angle, double x, double y) throws JSONException {
        orders.put("rotate", angle + " " + x + " " + y);
        return this;
    }

    @Override
    public String render() throws JSONException {
        // Goes through the overridable render(int, int), so subclass versions still run here, with
        // indent 0 and tab size 4.
        return render(0, 4);
    }

    @Override
    public String render(int tabIndex, int tabSize) throws JSONException {
        JSONArray list = new JSONArray();

        // names() is null when no setter was called, and then no transform attribute is set. Terms
        // follow JSONObject's key order, which need not match call order.
        JSONArray names = orders.names();

        if (names != null) {
            int len = names.length();
            for (int i = 0; i < len; i++) {
                String key = names.getString(i);
                if (orders.has(key)) {
                    // Example: translate(10, 20) stores "10.0 20.0" and yields the term
                    // "translate(10.0 20.0)".
                    list.put(key + "(" + orders.getString(key) + ")");
                }
            }

            put("transform", JSONUtil.join(list, " "));
        }

        return super.render(tabIndex, tabSize);
    }
}
