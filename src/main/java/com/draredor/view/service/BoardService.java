package com.draredor.view.service;

import com.draredor.view.board.BoardArticle;
import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardListItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartFile;

/**
 * Board articles, their attachment files and their comments. Articles are addressed by key;
 * comments are addressed by location plus a comment key.
 */
public interface BoardService {
	
	public BoardArticle read(String key) throws IOException;
	
	/**
	 * A new article receives a fresh key. An existing one keeps its key and its stored write time.
	 */
	public void save(BoardArticle article) throws IOException;
	
	public void delete(String key) throws IOException;
	
	/**
	 * startKey and max are passed to the DAO lookup to page through summaries.
	 */
	public List<BoardListItem> list(String startKey, int max);
	
	
	/**
	 * 첨부파일을 업로드 디렉터리에 저장하고 식별키를 리턴한다.
	 * 
	 * @param file
	 * @param uploadFile
	 */
	public String saveFile(MultipartFile file, File uploadFile) throws IOException;
	
	/**
	 * 실제 파일을 삭제한다.
	 * 
	 * @param realFileName
	 * @param uploadFile
	 */
	public void deleteFile(String realFileName, File uploadFile);
	
	/**
	 * @param key 게시글 식별키
	 * @param fileKey 파일 식별키
	 * @throws IOException
	 * @throws JSONException 
	 */
	public JSONObject readFile(String key, String fileKey) throws IOException, JSONException;

	/**
	 * 댓글 리스트를 읽는다.
	 */
	public JSONArray comments(String location) throws IOException;

	/**
	 * 댓글을 저장한다.
	 */
	public void saveComment(BoardComment comment);

	/**
	 * @param location
	 * @param key
	 */
	public boolean deleteComment(String location, String key) throws JSONException;
	
	/**
	 * @param location
	 * @param key
	 * @param loginId
	 * @return boolean
	 */
	public boolean isCommentWriter(String location, String key, String loginId) throws JSONException;
}
