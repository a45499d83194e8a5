/*
 * Builds a polygon element whose points attribute comes from chained point calls; the attribute is
 * rewritten from every point added so far just before each render, and the Transform base adds any
 * transform.
 */
package com.draredor.view.ui.util.dom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polygon extends Transform {
    /**
     * One "x,y" string per point call, in call order, so vertex order follows call order.
     */
    private JSONArray orders = new JSONArray();

    public Polygon(JSONObject attr) throws JSONException {
        super("polygon", attr);
    }

    public Polygon() throws JSONException {
        super("polygon");
    }

    public Polygon point(double x, double y) {
        orders.put(x + "," + y);
        return this;
    }

    @Override
    public String render() throws JSONException {
        put("points", join(orders, " "));
        return super.render();
    }

    @Override
    public String render(int tabIndex, int tabSize) throws JSONException {
        put("points", join(orders, " "));
        return super.render(tabIndex, tabSize);
    }
}
