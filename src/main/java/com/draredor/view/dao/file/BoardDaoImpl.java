/*
 * Keeps board articles, file entries and comments in DomainScopePropertyDB stores opened for
 * domain 0 under three names. Articles are stored under their key as bytes from toBytes and
 * rebuilt with fromBytes. list reads every article, sort orders them newest first, and find pages
 * through that order. All comments of one location live together as a single UTF-8 JSON array, so
 * saving or deleting a comment reads, changes and rewrites that whole array.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.view.board.BoardArticle;
import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardFile;
import com.draredor.view.dao.BoardDao;
import com.draredor.view.util.JSONArrayUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.stereotype.Repository;

@Repository
public class BoardDaoImpl implements BoardDao {
    private final String BOARD = "board";
    private final String BOARD_COMMENT = "comment";
    private final String BOARD_FILE = "board_file";
    private final String BOARD_ENCODING = "UTF-8";

    /**
     * Sorts by descending write time, so newer articles come first; equal times compare as 0, and
     * the stable Collections.sort keeps their earlier relative order.
     */
    static class WriteTimeDesc implements Comparator<BoardArticle> {
        @Override
        public int compare(BoardArticle obj1, BoardArticle obj2) {
            if (obj1.getWriteTime() == obj2.getWriteTime()) {
                return 0;
            }
            return obj1.getWriteTime() > obj2.getWriteTime() ? -1 : 1;
        }
    }

    @Override
    public BoardArticle read(String key) {
        BoardArticle article = new BoardArticle();
        // Each call decodes from offset 0 into a fresh article, so callers never share an
        // instance.
        article.fromBytes(DomainScopePropertyDB.getInstance((short) 0, BOARD).get(key), 0);
        return article;
    }

    @Override
    public void save(BoardArticle board) {
        DomainScopePropertyDB.getInstance((short) 0, BOARD).put(board.getKey(), board.toBytes());
    }

    @Override
    public List<BoardArticle> list() {
        List<BoardArticle> resultList = new ArrayList<BoardArticle>();

        // The result follows the map's value iteration order; callers needing a defined order go
        // through sort.
        Map<String, byte[]> resultAll = DomainScopePropertyDB.getInstance((short) 0, BOARD).getAll();
        for (byte[] bytes : resultAll.values()) {
            BoardArticle article = new BoardArticle();
            article.fromBytes(bytes, 0);
            resultList.add(article);
        }
        return resultList;
    }

    @Override
    public List<BoardArticle> sort() {
        List<BoardArticle> result = list();
        Collections.sort(result, new WriteTimeDesc());
        return result;
    }

    @Override
    public List<BoardArticle> find(String key, int count) {
        // Cursor-style paging: a null or empty key starts at the newest article, otherwise paging
        // starts just after the article with that key. An unknown key leaves startIndex at -1 and
        // returns an empty list, as does a count of 0 or less. Example: with sorted keys a,b,c,d,
        // find("b", 2) gives c,d and find("", 3) gives a,b,c.
        List<BoardArticle> result = sort();
        List<BoardArticle> list = new ArrayList<BoardArticle>();
        int len = result.size();
        int c = 0;
        int startIndex = -1;
        if(key != null && !"".equals(key)) {
            for(int i = 0; i < len;i++) {
                if(result.get(i).getKey().equals(key)) {
                    startIndex = i + 1;
                    break;
                }
            }
        } else {
            startIndex = 0;
        }
        if(startIndex > -1){
            for (int i = startIndex;i < len;i++) {
                if(c < count) {
                    list.add(result.get(i));
                    c++;
                } else {
                    break;
                }
            }
        }
        return list;
    }

    @Override
    public void delete(String key) {
        DomainScopePropertyDB.getInstance((short) 0, BOARD).remove(key);
    }

    @Override
    public BoardFile readFile(String fileKey) {

        return null;
    }

    @Override
    public void saveFile(BoardFile file) {

    }

    @Override
    public void deleteFile(String fileKey) {
        DomainScopePropertyDB.getInstance((short) 0, BOARD_FILE).remove(fileKey);
    }

    @Override
    public synchronized void saveComment(BoardComment comment) {
        String location = comment.getLocation();
        JSONArray list = readComment(location);
        list.put(comment.toJSONObject());
        try {
            byte[] result = list.toString().getBytes(BOARD_ENCODING);
            DomainScopePropertyDB.getInstance((short) 0, BOARD_COMMENT).put(location, result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean deleteComment(String location, String commentKey) throws JSONException {
        JSONArray list = readComment(location);
        int len = list.length();
        boolean result = false;
        for (int i = 0; i < len; i++) {
            JSONObject comment = list.getJSONObject(i);
            if(comment.optString("key").equals(commentKey)) {
                // JSONArrayUtil.remove hands back the array to keep, so list is reassigned. The
                // loop exits at once because len no longer matches the array.
                list = JSONArrayUtil.remove(list, i);
                result = true;
                break;
            }
        }
        try {
            byte[] data = list.toString().getBytes(BOARD_ENCODING);
            DomainScopePropertyDB.getInstance((short)0, BOARD_COMMENT).put(location, data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONArray readComment(String location) {
        // A missing entry, or text that does not parse as a JSON array, yields an empty array
        // instead of an exception.
        byte[] b = DomainScopePropertyDB.getInstance((short)0, BOARD_COMMENT).get(location);
        JSONArray list = new JSONArray();
        try {
            if(b != null) {
                list = new JSONArray(new String(b, BOARD_ENCODING));
            }
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return list;
    }
}
