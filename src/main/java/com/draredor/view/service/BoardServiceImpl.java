/*
 * Runs board operations for articles, comments and attachment files, passing storage to the
 * injected BoardDao and writing attachments directly to disk. New articles, comments and files get
 * their keys from KeyGenerator before being stored. Saving an edited article first reads the
 * stored copy so its write time survives, and the lookup methods scan JSON arrays that the DAO or
 * an article returns.
 */
package com.draredor.view.service;

import com.draredor.view.board.BoardArticle;
import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardListItem;
import com.draredor.view.dao.BoardDao;
import com.draredor.view.util.KeyGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class BoardServiceImpl implements BoardService {

	@Autowired
	BoardDao boardDao;


	@Override
	public BoardArticle read(String key) throws IOException {
		return boardDao.read(key);
	}
	
	/**
	 * Public but not part of BoardService; comments delegates to it.
	 */
	public JSONArray readComment(String location) throws IOException {
		return boardDao.readComment(location);
	}

	@Override
	public void save(BoardArticle article) throws IOException {

		// A new article gets a fresh key. An edit must name a stored article, whose write time is
		// copied over so the saved record keeps it rather than the value on the incoming article.
		if(article.isWrite()) {
			article.setKey(KeyGenerator.generatorKey());
		} else {
			BoardArticle prevArticle = read(article.getKey());
			article.setWriteTime(prevArticle.getWriteTime());
		}
		
		boardDao.save(article);
	}

	@Override
	public void delete(String key) throws IOException {
		boardDao.delete(key);
	}

	/**
	 * Copies only key, title, description, writer id and write time into each item, keeping the
	 * DAO's order.
	 */
	@Override
	public List<BoardListItem> list(String startKey, int count) {
		List<BoardArticle> articleList = boardDao.find(startKey, count);
		List<BoardListItem> list = new ArrayList<BoardListItem>(articleList.size());
		
		for(BoardArticle article: articleList) {
			BoardListItem item = new BoardListItem();
			
			item.setKey(article.getKey());
			item.setTitle(article.getTitle());
			item.setDescription(article.getDescription());
			item.setWriteId(article.getWriteId());
			item.setWriteTime(article.getWriteTime());
			list.add(item);
		}
		return list;
	}
	
	/**
	 * The extension is the text after the last dot, so "report.final.pdf" is stored as the file
	 * key plus ".pdf", and a name with no dot such as "README" uses the whole name as the
	 * extension. The returned key lacks the extension, whereas deleteFile takes the full stored
	 * name.
	 */
	@Override
	public String saveFile(MultipartFile file, File uploadFile) throws IOException {
		
		String fileKey = KeyGenerator.generatorKey();
		String[] arr = file.getOriginalFilename().split("\\.");
		String ext = arr[arr.length - 1];
		String realFileName = fileKey + "." + ext;
		String realPath = uploadFile.getAbsolutePath() +
				File.separator +
				realFileName;

		try {
			FileOutputStream fos = new FileOutputStream(realPath);
			byte[] data = file.getBytes();
		
			fos.write(data, 0, data.length);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// no key is given for a file that is not stored
			throw e;
		}
		
		return fileKey;
	}

	@Override
	public void deleteFile(String realFileName, File uploadFile) {
		String realPath = uploadFile.getAbsolutePath() +
				File.separator +
				realFileName;

		// The boolean result of File.delete is ignored, so a missing file raises no error.
		new File(realPath).delete();
	}

	@Override
	public JSONObject readFile(String key, String fileKey) throws IOException, JSONException {
		// Parses the article's files string as a JSON array and returns the first entry whose
		// "fileKey" matches, or an empty JSONObject when none does.
		JSONArray arr = new JSONArray(read(key).getFiles());
		JSONObject result = new JSONObject();
		int len = arr.length();
		for(int i = 0 ; i < len ; i ++) {
			JSONObject obj = arr.getJSONObject(i);
			
			if(fileKey.equals(obj.optString("fileKey"))) {
				result = obj;
				break;
			}
		}
		
		return result;
	}
	
	@Override
	public JSONArray comments( String location) throws IOException {
		return readComment(location);
	}

	@Override
	public void saveComment(BoardComment comment) {
		// Any key already set on the incoming comment is replaced here.
		String commentKey = KeyGenerator.generatorKey();
		comment.setKey(commentKey);
		boardDao.saveComment(comment);
	}

	@Override
	public boolean deleteComment( String location, String commentKey ) throws JSONException {
		return boardDao.deleteComment(location, commentKey);
	}

	/**
	 * Both "key" and "writeId" must match in the same entry. optString gives an empty string for a
	 * missing field, so such an entry never matches non-empty arguments.
	 */
	@Override
	public boolean isCommentWriter( String location, String commentKey, String userId ) throws JSONException {
		boolean result = false;
		JSONArray list = boardDao.readComment(location);
		int len = list.length();
		for(int i = 0 ; i < len ; i ++) {
			JSONObject obj = list.getJSONObject(i);
			boolean isComment = obj.optString("key").equals(commentKey);
			boolean isWriter = obj.optString("writeId").equals(userId);
			if(isComment && isWriter) {
				result = true;
				break;
			}
		}
		
		return result;
	}
}
