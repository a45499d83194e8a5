/*
 * Declares storage for board articles, attached files and comments. Articles and files are
 * addressed by string keys, and comments are grouped under a location string. Articles can be
 * listed as a whole, sorted, or fetched in pages of a given count after a key.
 */
package com.draredor.view.dao;

import com.draredor.view.board.BoardArticle;
import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardFile;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface BoardDao {
    public BoardArticle read(String key);
    public void save(BoardArticle board);
    public List<BoardArticle> list();
    public List<BoardArticle> sort();
    public List<BoardArticle> find(String key, int count);
    public void delete(String key);

    public BoardFile readFile(String fileKey);
    public void saveFile(BoardFile file);
    public void deleteFile(String fielKey);

    public void saveComment(BoardComment comment);
    public boolean deleteComment(String location, String key) throws JSONException;
    public JSONArray readComment(String location);
}
