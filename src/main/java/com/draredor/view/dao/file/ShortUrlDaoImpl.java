/*
 * Maps short URL tokens to stored strings in "shorturl", and keeps one JSON array per URL in
 * "definedurl". Values are written with getBytes() and read back with new String, and both use the
 * platform default charset.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.ShortUrlDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.stereotype.Repository;

@Repository
public class ShortUrlDaoImpl implements ShortUrlDao {

    private static final String SHORTURL = "shorturl";

    private static final String URL = "definedurl";

    @Override
    public String save(String shortUrl, String data) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, SHORTURL);
        pdb.put(shortUrl, data.getBytes());
        return null;
    }

    @Override
    public String get(String shortUrl) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, SHORTURL);
        byte[] data = pdb.get(shortUrl);
        // An unknown short URL returns an empty string, not null.
        if (data == null) {
            return "";
        }
        return new String(data);
    }

    @Override
    public int delete(String shortUrl) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, SHORTURL);
        pdb.remove(shortUrl);
        return 0;
    }

    @Override
    public JSONArray getShareUrlListForUrl(String url) throws JSONException {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, URL);
        byte[] data = pdb.get(url);
        // An unknown URL yields an empty array. Stored text is parsed as a JSON array, and a
        // JSONException from parsing is passed on to the caller.
        if (data == null) {
            return new JSONArray();
        }
        return new JSONArray(new String(data));
    }

    @Override
    public String saveShareUrl(String url, JSONArray arr) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, URL);
        // The whole array is written as one string, replacing any array already stored for the
        // URL.
        pdb.put(url, arr.toString().getBytes());
        return null;
    }

}
