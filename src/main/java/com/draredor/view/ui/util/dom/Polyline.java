/*
 * Builds a polyline element the same way: each point call adds a vertex, and render writes them as
 * the points attribute before the Transform base renders the element.
 */
package com.draredor.view.ui.util.dom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polyline extends Transform {
    private JSONArray orders = new JSONArray();

    public Polyline(JSONObject attr) throws JSONException {
        super("polyline", attr);
    }

    public Polyline() throws JSONException {
        super("polyline");
    }

    public Polyline point(double x, double y) {
        // Example: point(1, 2) then point(3.5, 4) gives points "1.0,2.0 3.5,4.0", because doubles
        // concatenate with a ".0".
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
