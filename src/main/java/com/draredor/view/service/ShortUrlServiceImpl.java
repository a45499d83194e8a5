/*
 * Stores encrypted JSON data under a short key and keeps, for each target url, an array of the
 * short keys made for it. generateShortUrl looks through that array for a key whose stored data
 * has the same userId as the request, and reuses it if found. Otherwise renderShortUrl takes the
 * first MAX_LENGTH characters of Password.encryptString applied to the JSON text as the key, saves
 * the encrypted text under it, and appends the key to the url's array. get decrypts stored data
 * and returns "" on any failure, which getObject turns into an empty object.
 */
package com.draredor.view.service;

import com.draredor.view.LogUtil;
import com.draredor.view.dao.ShortUrlDao;
import com.draredor.view.util.CryptUtil;
import com.draredor.view.util.Password;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShortUrlServiceImpl implements ShortUrlService {

    private Logger logger = LoggerFactory.getLogger(ShortUrlServiceImpl.class);
    private static final int MAX_LENGTH = 20;
    @Autowired
    ShortUrlDao shortUrlDao;

    @Override
    public String save(String  shortUrl, String  data) {
        return shortUrlDao.save(shortUrl, data);
    }

    public String saveShortUrlForDefinedUrl(String url, String shortUrl) throws JSONException {
        // Reads the current key array for url, appends the new key, and writes the whole array
        // back.
        JSONArray arr = shortUrlDao.getShareUrlListForUrl(url);
        arr.put(shortUrl);

        return shortUrlDao.saveShareUrl(url, arr);
    }

    @Override
    public String get(String shortUrl)  throws Exception {
        try {
            // Any failure in the lookup or in decryption is logged and reported as "", not thrown.
            return CryptUtil.decrypt(shortUrlDao.get(shortUrl));
        } catch (Exception e) {
            LogUtil.error(e);
            return "";
        }
    }

    public JSONObject getObject(String shortUrl) throws Exception {
        String temp = get(shortUrl);
        if(temp.indexOf("{") == -1) return new JSONObject(); // object를 만들수 없음
        return new JSONObject(temp);
    }

    @Override
    public int delete(String shortUrl) {
        return shortUrlDao.delete(shortUrl);
    }

    private String renderShortUrl(JSONObject data) throws Exception {
        String dataStr = data.toString();
        String shortUrl = Password.encryptString(dataStr).substring(0, MAX_LENGTH);
        save(shortUrl, CryptUtil.encrypt(dataStr));

        saveShortUrlForDefinedUrl(data.getString(  "url"),shortUrl);
        return shortUrl;
    }

    @Override
    public String generateShortUrl(JSONObject obj) throws Exception {

        // A request without url is looked up under a fixed default path instead.
        JSONArray arr = shortUrlDao.getShareUrlListForUrl(obj.optString("url", "/xxxxxxxxxxxx"));
        String shortUrl = null;


        int len = arr.length();
        for (int i = 0; i < len; i++) {
            String shortUrlString = arr.optString(i);
            if (shortUrlString != null) {
                JSONObject o = getObject(shortUrlString);
                // Reuses the first stored key whose data carries the same userId. Stored data
                // without userId reads as a fixed default string, so it does not match a request
                // whose userId is absent (read as "").
                if(obj.optString("userId").equals(o.optString("userId", "xxxxxxxxxx"))) {
                    shortUrl = shortUrlString;
                    break;
                }
            }
        }

        // A new key is also created when the url's array is empty or no entry matches the user.
        if(shortUrl == null || "".equals(shortUrl)) {
            shortUrl = renderShortUrl(obj);
        }

        return shortUrl;
    }


}
