/*
 * Maps short URL keys to stored data: save, look up, delete, and generate a key for a JSON object.
 */
package com.draredor.view.service;

import org.json.JSONObject;

public interface ShortUrlService {

    String save(String shortUrl, String data);

    String get(String shortUrl) throws Exception;

    int delete(String shortUrl);

    String generateShortUrl(JSONObject obj) throws Exception;

}
