/*
 * Maps short URLs to stored data and keeps, per URL, a JSON array of share short URLs.
 */
package com.draredor.view.dao;

import org.json.JSONArray;
import org.json.JSONException;

public interface ShortUrlDao {
    public String save(String shortUrl, String data);
    public String get(String key);
    public int delete(String key);

    public JSONArray getShareUrlListForUrl(String url) throws JSONException;
    String saveShareUrl(String url, JSONArray shortUrls);
}
