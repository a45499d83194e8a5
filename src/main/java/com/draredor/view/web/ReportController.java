/*
 * Spring MVC controller under /report that serves the report editor and template pages, report
 * documents and directories, a report board with file attachments and comments, an error
 * statistics query, and group and email lookups. Most handlers delegate to the injected services
 * and either return a JSP view name or a @ResponseBody object that Spring serializes. Write
 * handlers take the logged-in user from the session and stamp writer, group and time onto the
 * object before saving. Board and comment edits and deletes first compare the stored writer with
 * that user. Upload, file delete and download each rebuild the same attachment directory from
 * getServerPath and getUploadPath, so a file key saved by one resolves in the others.
 */
package com.draredor.view.web;

import com.draredor.data.command.CountForOneApplication;
import com.draredor.view.LogUtil;
import com.draredor.view.board.BoardArticle;
import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardListItem;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Model;
import com.draredor.view.domain.Group;
import com.draredor.view.domain.LoginUser;
import com.draredor.view.domain.User;
import com.draredor.view.ql.MetricsCollection;
import com.draredor.view.ql.MetricsData;
import com.draredor.view.report.Directory;
import com.draredor.view.report.Document;
import com.draredor.view.service.BoardService;
import com.draredor.view.service.GroupService;
import com.draredor.view.service.ReportService;
import com.draredor.view.service.TemplateService;
import com.draredor.view.service.UserService;
import com.draredor.view.service.perf.StatisticsAnalysisService;
import com.draredor.view.template.TemplateTimeUtil;
import com.draredor.view.util.RequestUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/report")
public class ReportController extends BaseController {
	
	
	/**
	 * Page size given to boardService.list by both board and boardList, so the first list and
	 * later keyed lists ask for the same number of items.
	 */
	public static final int BOARD_PAGE_COUNT = 20;
	@Autowired
	private ReportService reportService;
	
	@Autowired
	private TemplateService templateService;
	
	@Autowired
	private BoardService boardService;
	
	@Autowired
	private StatisticsAnalysisService statisticsAnalysisService;
	
	@Autowired
	private GroupService groupService;
	
	@Autowired
	private UserService userService;

	
	/**
	 * 리포트에서 New 메뉴에서 사용
	 * @param key
	 * @param directoryKey
	 * @param model
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/reportEdit", method = RequestMethod.GET)
    public String documentModify(final @RequestParam String key, @RequestParam(defaultValue="") String directoryKey, final ModelMap model) throws IOException {
    	//report/reportEdit.jsp
        
        if(key != null && key.equals("") == false) {
        	// A document is created before the read so the catch block has an object to mark; when
        	// the read throws, the page still gets a document, flagged as not loaded.
        	Document document = new Document();
        	try {
        		document = reportService.read(key);
        		// getDirectoryName returns "" for blank or "*" keys without calling the service,
        		// so only real directory keys reach readDir.
        		document.setDirectoryName(getDirectoryName(document.getDirectoryKey()));
        	} catch(IOException ex) {
        		// read file exception
        		LogUtil.error("Report file is not exists : " + key + ".html");
        		// The key is blanked so the returned document no longer refers to the file that
        		// failed to load.
        		document.setIsNotLoaded(true);
        		document.setKey("");
        	}
        	
        	
        	model.addAttribute("document", document);
        } else if(directoryKey != null && directoryKey.equals("") == false) {
        	// With no report key but a directory key, a plain map with the same two properties
        	// goes under "document", so the JSP reads directoryKey and directoryName the same way
        	// in every branch.
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("directoryKey", directoryKey);
        	map.put("directoryName", getDirectoryName(directoryKey));
        	model.addAttribute("document", map);
        } else {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("directoryKey", "");
        	map.put("directoryName", "");
        	model.addAttribute("document", map);
        }
 
        return "report/reportEdit";		
	}
	
	/**
	 * Maps null, "" and "*" to "" and asks reportService.readDir only for other keys; for example
	 * "*" yields "" with no lookup.
	 */
	private String getDirectoryName(String directoryKey) {
		if(directoryKey == null)
			return "";
		
		if(directoryKey.equals(""))
			return "";
		
		if(directoryKey.equals("*"))
			return "";
		
		return reportService.readDir(directoryKey).getName();
	}
	
	/**
	 * 리포트에서 Template 에서 Edit Template 메뉴에서 사용
	 * @param key
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/templateEdit", method = RequestMethod.GET)
	public String templateModify(final @RequestParam String key, final ModelMap model) {
    	//report/templateEdit.jsp
    	
        if(key != null && "".equals(key) == false) {
        	// An empty key gives a new empty Model, so the edit page opens blank instead of
        	// loading a template.
        	model.addAttribute("document", templateService.read(key));
        } else {
        	model.addAttribute("document", new Model());
        }
 
        // jsp 경로를 리턴한다.
		return "report/templateEdit";		
	}
	
	/**
	 * 리포트에서 Template 에서 데이터를 가져올 때 사용
	 * @param key
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/template", method = RequestMethod.GET)
	@ResponseBody
	public HashMap<String, Object> getTemplateInfo(final @RequestParam String key, final ModelMap model) {
		// Same choice as templateModify, but the result is returned as JSON under "document"
		// instead of being placed in a view model.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(key != null && "".equals(key) == false) {
        	map.put("document", templateService.read(key));
        } else {
        	map.put("document", new Model());
        }
 
		return map;
	}
	
	/**
	 * 리포트에서 Template List 에서 사용
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/templateList", method = RequestMethod.GET)
	public String templateList(final ModelMap model) {
		//report/templateList.jsp
 
        model.addAttribute("buildConfig", templateService.readConfig());
 
        // jsp 경로를 리턴한다.
		return "report/templateList";		
	}	
	
	
	
	/**
	 * 리포트 읽기
	 * @param key
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/document/read", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> read(@RequestParam String key) throws IOException {
		// The document is returned in its toMap form; an IOException from the read propagates to
		// the caller.
		return reportService.read(key).toMap();
	}

	@RequestMapping(value="/document/save", method = RequestMethod.POST)
	public String save(@ModelAttribute Document document, WebRequest request) throws IOException {
		// The logged-in user is read from the session and is the source of writer, updater and
		// group, whatever the submitted form held.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		document.setWriterId(user.getId());
		document.setUpdateId(user.getId());
		document.setGroupId(user.getGroup().getId());
		// Writer, updater, group and time are overwritten on every save, including re-saves of an
		// existing document.
		document.setTime(System.currentTimeMillis());
		
		// An empty title is replaced with "Empty" before saving.
		if(document.getTitle().equals(""))
			document.setTitle("Empty");
		
		reportService.save(document);
		
		return "report/templateList";
	}
	
	/**
	 * 리포트 복사
	 * @param keys
	 * @param request
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="/document/copy", method = RequestMethod.POST)
	public String copy(@RequestParam String[] keys, WebRequest request) throws IOException {
		// Each listed document is read, retitled with a "(copy)" suffix, re-owned by the current
		// user and saved again; an IOException on one key stops the loop with the earlier copies
		// already saved.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		for(int i=0; i<keys.length; i++) {
			Document document = reportService.read(keys[i]);
			document.setTitle(document.getTitle() + "(copy)");
			// 그룹이 바뀌어서 사용할 수 없으면 group을 지정한다.
			document.setWriterId(user.getId());
			document.setGroupId(user.getGroup().getId());
			document.setTime(System.currentTimeMillis());
			// The key is cleared before save, so the source document's key is never passed to save
			// for the copy.
			document.setKey(null);
			
			reportService.save(document);
		}
		
		return "report/templateList";
	}
	
	/**
	 * 리포트 이동
	 * @param directoryKey
	 * @param keys
	 * @param request
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value="/document/move", method = RequestMethod.POST)
	public String move(@RequestParam String directoryKey, @RequestParam String[] keys, WebRequest request) throws IOException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		// Only the directory key changes; writer, group and time stay as stored.
		for(int i=0; i<keys.length; i++) {
			Document document = reportService.read(keys[i]);
			document.setDirectoryKey(directoryKey);
			reportService.save(document);
		}
		
		return "report/templateList";
	}	
	
	/**
	 * 리포트 삭제
	 * @param keys
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/document/delete", method = RequestMethod.POST)
	public String delete(@RequestParam String[] keys) throws IOException {
		// Keys are deleted in order; if one delete throws, earlier keys are already gone and later
		// ones are left untouched.
		for(int i=0; i<keys.length; i++) {
			reportService.delete(keys[i]);
		}
		
		return "report/templateList";
	}	

	@RequestMapping(value = "/document/list", method = RequestMethod.GET)
	@ResponseBody
	public List<Document> documentList(@RequestParam String directoryKey, WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String groupId = user.getGroup().getId();		
		
		// Lists by directory and the user's group, with the flag fixed at false, whereas pageList
		// passes the caller's isAllView.
		return reportService.list(directoryKey, groupId, false);
	}
	
	@RequestMapping(value = "/document/page", method = RequestMethod.GET)
	@ResponseBody
	public HashMap<String, Object> pageList(@RequestParam String directoryKey, @RequestParam(defaultValue="0") int page, @RequestParam(defaultValue="10") int count, @RequestParam(defaultValue="false") boolean isAllView, WebRequest request) { 
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String groupId = user.getGroup().getId();		
		
		// page defaults to 0 and count to 10; filtering is by directory and the user's group.
		return reportService.page(directoryKey, groupId, page, count, isAllView);
	}	
	
	
	/**
	 *  디렉터리 관련 
	 */
	@RequestMapping(value = "/directory/list", method = RequestMethod.GET)
	@ResponseBody
	public List<Directory> dirList() {
		return reportService.dirList();
	}
	
	@RequestMapping(value = "/directory/read", method = RequestMethod.GET)
	@ResponseBody
	public Directory dirRead(@RequestParam String key) {
		return reportService.readDir(key);
	}
	
	/**
	 * 디렉터리 저장 및 변경 처리
	 */
	@RequestMapping(value = "/directory/save", method = RequestMethod.POST)
	@ResponseBody
	public boolean save(@ModelAttribute Directory directory) {
		// Always answers true; a failure reaches the client only as an exception.
		reportService.save(directory);
		return true;
	}
	
	/**
	 * 디렉터리 삭제 처리
	 * 
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	@RequestMapping(value = "/directory/delete", method = RequestMethod.POST)
	@ResponseBody
	public boolean delete(@ModelAttribute Directory directory) throws IOException {
		// Only the key of the bound Directory is used; its other fields are ignored.
		reportService.deleteDir(directory.getKey());
		
		return true;
	}
	
	
	/**
 	 * 리포트 게시판 진입시 사용
	 * @param key
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/board", method = RequestMethod.GET)
    public String board(@RequestParam(required=false, defaultValue="") String key, ModelMap model) {
		// The first list is requested with a null key, while boardList passes the path key; the
		// request key is only echoed to the view.
		model.addAttribute("list", boardService.list(null, BOARD_PAGE_COUNT));
		model.addAttribute("key", key);
		
		return "report/board";
	}
	
	@RequestMapping(value = "/board/list/{key}", method = RequestMethod.GET)
	@ResponseBody
	public List<BoardListItem> boardList(@PathVariable("key") String key, ModelMap model) {
		List<BoardListItem> list = boardService.list(key, BOARD_PAGE_COUNT);
		
		// to json타입으로 해서 쉽게 사용 가능하도록 함.
		return list;		
	}
	
	@RequestMapping(value = "/board/article/{key}", method = RequestMethod.GET)
	@ResponseBody
	public BoardArticle article(@PathVariable("key") String key, ModelMap model) throws IOException  {
		return boardService.read(key);
		
	}
	
	
	/**
	 *  게시물 관련
	 */
	@RequestMapping(value = "/board/save", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> saveBoardArticle(@ModelAttribute BoardArticle article, WebRequest request) throws IOException, DataServerException {
		// Writer and group always come from the session and override whatever the form sent.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		article.setWriteId(user.getId());
		article.setGroupId(user.getGroup().getId());
		
		// For a modification the stored article is read, because writeId on the bound article was
		// just overwritten and cannot be used for the ownership check.
		if(article.isModify() == true) {
			// 글쓴이만 수정할 수 있음.
			BoardArticle data = boardService.read(article.getKey());
			// A different stored writer ends the request with result "false" and error
			// "isNotArticleWriter", and nothing is saved.
			if(data.getWriteId().equals(user.getId()) == false) {
				Map<String, String> denied = new HashMap<String, String>();
				denied.put("result", "false");
				denied.put("error", "isNotArticleWriter");
				return denied;
			}
			// Only modifications get an update time; new articles get a write time instead.
			article.setUpdateTime(System.currentTimeMillis());
		} else {
			article.setWriteTime(System.currentTimeMillis());
		}
		
		boardService.save(article);
		
		// 리턴
		Map<String, String> result = new HashMap<String, String>();
		result.put("result", "true");
		// The saved article goes back to the client in its toString form.
		result.put("article", article.toString());
		
		return result;
	}
	
	@RequestMapping(value = "/board/delete", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> deleteBoardArticle(@ModelAttribute BoardArticle article, WebRequest request) throws IOException, DataServerException {
		// Only the key of the bound article is used; ownership is checked against the stored copy
		// before deleting.
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		Map<String, String> result = new HashMap<String, String>();
		
		// 글쓴이만 삭제할 수 있음.
		BoardArticle data = boardService.read(article.getKey());
		
		if(data.getWriteId().equals(user.getId()) == false) {
			result.put("result", "false");
			result.put("error", "isNotArticleWriter");
			return result;
		}
		boardService.delete(article.getKey());
		result.put("result", "true");
		
		return result;
	}
	
	
	
	/**
	 * The canonical path resolves ".." and links; if that throws, the warning is logged and the
	 * absolute path is returned, which can still contain "..".
	 */
	private String getMostResolvedPath(File file)
	{
		try
		{
			return file.getCanonicalPath();
		}
		catch (IOException e)
		{
			LogUtil.warn(e.getMessage());
		}
		return file.getAbsolutePath(); 
	}
	
	private String getServerPath() {
		String serverPath = null;
		// Only whether the variable is set matters: when it is, ConfigValue.report_path is used
		// and the variable's value itself is ignored.
		String homeOrNull = System.getenv("JENNIFER_VIEW_SERVER_HOME");
		if(homeOrNull != null) {
			serverPath = ConfigValue.report_path;
		} else {
			// Otherwise the directory is resolved relative to the working directory, for example
			// to a sibling folder's temp directory.
			serverPath = getMostResolvedPath(new File("../jennifer.server.view/temp"));
		}
	
		return serverPath;
	}
	
	private String getUploadPath() {
		return getUploadPath(null);
	}

	/**
	 * Null or empty gives "upload" + separator + "board"; any other value is appended as one more
	 * segment, so "a" gives upload/board/a; every caller here uses the no-argument form.
	 */
	private String getUploadPath(String path) {
		if(path == null || "".equals(path)) {
			return "upload" + File.separator + "board";
		}
		
		return "upload" + File.separator + "board" + File.separator + path;
	}
	
	@RequestMapping(value = "/board/upload", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> uploadServer(@RequestParam(value="file") MultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException, DataServerException {
		Map<String, String> list = new HashMap<String, String>();
		
		list.put("contentType", file.getContentType());
		list.put("originalName", file.getOriginalFilename());
		list.put("size", ""+file.getSize());
		
		// The extension is the text after the last dot: "report.final.pdf" gives "pdf", "README"
		// gives "", "file." gives "" because split drops trailing empty parts, and ".bashrc" gives
		// "bashrc".
		String arr[] = file.getOriginalFilename().split("\\.");
		String ext = "";
		if(arr.length>1)
			ext = arr[arr.length-1];
		
		list.put("ext", ext);
		
		// File Object
		File uploadFile;		
		// Upload, file delete and download all build this same directory, so keys written here are
		// found there.
		uploadFile = new File(getServerPath() + File.separator + getUploadPath());
		
		// The directory is created on first upload together with any missing parents.
		if(uploadFile.exists() == false) {
			uploadFile.mkdirs();
		}

		// The returned field names (fileKey, ext, contentType, originalName, size) are the ones
		// fileLink later reads from the stored file record.
		list.put("fileKey", boardService.saveFile(file, uploadFile));
		
		return list;		
	}
	

	
	
	@RequestMapping(value = "/board/delete_file", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> deleteFileForBoard(@RequestParam String file_list, HttpServletRequest request, HttpServletResponse response) throws IOException, DataServerException {

		Map<String, String> list = new HashMap<String, String>();

		// File Object
		File uploadFile;		
		uploadFile = new File(getServerPath() + File.separator + getUploadPath());

		// file_list는 콤마로 구분되어져 있음.
		String fileList[] = file_list.split(",");
		// file_list is split on commas and each key is deleted from the shared upload directory,
		// so "a,b" makes two calls; the reply is "true" unless a call throws.
		for(String fileKey : fileList) {
			boardService.deleteFile(fileKey, uploadFile);	
		}
		
		list.put("result", "true");
		return list;		
	}
	
	@RequestMapping(value = "/board/file/link", method = RequestMethod.GET)
	public void fileLink(@RequestParam String fileKey, @RequestParam String key, ModelMap model, HttpServletResponse response) throws IOException, JSONException {
		// The attachment record is looked up by article key and file key; its fields give the file
		// name on disk and the response headers.
		JSONObject file = boardService.readFile(key, fileKey);
		
		File uploadFile;		
		uploadFile = new File(getServerPath() + File.separator + getUploadPath());

	    // The file on disk is named fileKey + "." + ext, so "k1" and "pdf" give
	    // .../upload/board/k1.pdf; optString returns "" for a missing field, so a missing ext
	    // gives "k1.".
	    String realPath = uploadFile.getAbsolutePath() + File.separator + file.optString("fileKey") + "." + file.optString("ext");

		String contentType = file.optString("contentType"); 
		String fileName = file.optString("originalName");
		
		
	    File realFile = new File(realPath); 
	    // A missing file ends with status 404 and no body.
	    if (!realFile.exists()) { 
	    	response.setStatus(404);
	    	return;
	    } 
	    
	    response.setContentType(contentType); 
	    // The length comes from the stored size, not from the file on disk, and is narrowed to
	    // int.
	    response.setContentLength((int)file.optLong("size")); 
	    // "Content-Disposition", "attachment;filename=FILENAME.EXT" (파일을 다운로드) 
	    // "Content-Disposition", "inline;filename=FILENAME.EXT" (웹 브라우저 내에서 바로 열기) 
	    // 디폴트는 "Content-Disposition", "attachment;" 이다. 
	    
	    String encodedName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
	    // Any content type containing "image/" is shown inline; everything else is sent as an
	    // attachment to download.
	    if(contentType.indexOf("image/") > -1)
	    	response.setHeader("Content-Disposition", "inline; filename=\"" + encodedName + "\"; filename*=UTF-8''" + encodedName);
	    else
	    	response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedName + "\"; filename*=UTF-8''" + encodedName);
	    
	    InputStream inputStream = new BufferedInputStream(new FileInputStream(realFile)); 
	    // Spring's FileCopyUtils.copy streams the whole file and closes both the input and the
	    // response stream when done.
	    FileCopyUtils.copy(inputStream, response.getOutputStream()); 

	}		
	
	
	///////////////////////////////////////////////////////
	// Comment 관련
	
	// 댓글 가져오기
	@RequestMapping(value = "/comments", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, String> comments(@RequestParam String location, ModelMap model) throws IOException {
		JSONArray list = boardService.comments(location);
		Map<String, String> result = new HashMap<String, String>();
		// The comment array is put in as a JSON string, so the client gets a string inside the
		// JSON reply that it has to parse again.
		result.put("list", list.toString());
		
		return result;
	}
	
	@RequestMapping(value = "/comment/save", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> saveComment(@ModelAttribute BoardComment comment, WebRequest request) throws IOException, DataServerException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		// Writer and time always come from the session and the clock, not from the form.
		comment.setWriteId(user.getId());
		comment.setWriteTime(System.currentTimeMillis());
		
		boardService.saveComment(comment);
		// 리턴
		Map<String, String> result = new HashMap<String, String>();
		result.put("result", "true");
				
		return result;
	}	
	
	@RequestMapping(value = "/comment/delete", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> deleteComment(@RequestParam String location, @RequestParam String commentKey, ModelMap model, WebRequest request) throws IOException, JSONException {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String userId = user.getId();
		
		Map<String, String> result = new HashMap<String, String>();
		// The result starts as "false"; a caller who is not the comment's writer gets error
		// "isNotCommentWriter" and no delete happens.
		result.put("result", "false");
		boolean commentResult = false;
		if(boardService.isCommentWriter(location, commentKey, userId) == false) {
			result.put("error", "isNotCommentWriter");
			return result;
		}
		commentResult = boardService.deleteComment(location, commentKey);
		
		
		// Otherwise the reply carries deleteComment's own success flag.
		result.put("result", String.valueOf(commentResult));
		
		return result;		
	}
	
	
	/**
	 *  Report Error Stats
	 */
	@RequestMapping(value = "/stats/errorApplication", method = RequestMethod.GET)
	@ResponseBody
	public String errorApplication(ModelMap model, WebRequest request) throws IOException, JSONException, DataServerException {
		
		short sid = 7908;
		byte otype = 1;
		int[] oidList = {0};
		long stime = 1478703600000l;
		long etime = 1479049200000l;
		long opStime = 0;
		long opEtime = 24;
		int topNCount = 0;
		List<Map<Short, Integer>> filterMap = new ArrayList<Map<Short, Integer>>();
		// First pass: the 86400000 ms (one day) ending at etime, with an empty filter, to find
		// which error type and application pairs occur.
		MetricsCollection collection = getErrorApplicationDatas(sid, etime - 86400000, etime, opStime, opEtime, otype, oidList, topNCount, filterMap);
		collection.debug();
		
		List<Map<Short, Integer>> filterMap2 = new ArrayList<Map<Short, Integer>>();
		// The pairs found in the first pass become the filter for the second.
		getErrorApplicationFilterList(collection, filterMap2);
		LogUtil.debug(filterMap2.toString());
		
		// Second pass: the full stime to etime range, limited to those pairs; the reply is the
		// collection's toString.
		MetricsCollection result = getErrorApplicationDatas(sid, stime, etime, opStime, opEtime, otype, oidList, topNCount, filterMap2);
		result.debug();
		
		
		
		
		return result.toString();
	}
	
	/**
	 * 수집된 데이터에서 에러 타입과 애플리케이션 이름 키로 필터 목록을 만든다.
	 * @param collection
	 * @param filterList
	 */
	private void getErrorApplicationFilterList(MetricsCollection collection, List<Map<Short, Integer>> filterList) {
		// Each row becomes its own single-entry map of error type to application name key, so a
		// pair seen at two times is added twice.
		for(MetricsData data : collection) {
			Map<Short, Integer> map = new HashMap<Short, Integer>();
			map.put(new Short(data.getErrorType()), new Integer(data.getApplicationNameKey()));
			filterList.add(map);
		}
	}
	
	/**
	 * 
	 * @param sid
	 * @param stime
	 * @param etime
	 * @param opStime
	 * @param opEtime
	 * @param otype
	 * @param oidList
	 * @param topNCount
	 * @param errorTypeWithApplicationNameKeyFilterOrEmptyMap
	 * @return
	 * @throws DataServerException
	 */
	private MetricsCollection getErrorApplicationDatas(
			short sid,
			long stime,
			long etime,
			long opStime,
			long opEtime,
			byte otype,
			int[] oidList,
			int topNCount,
			List<Map<Short, Integer>> errorTypeWithApplicationNameKeyFilterOrEmptyMap
			) throws DataServerException {

		
        LogUtil.debug("stime =  " + stime + "  : " + TemplateTimeUtil.formatLong(stime) + ", etime = " + etime + " :" + TemplateTimeUtil.formatLong(etime));
        LogUtil.debug("opStime =  " + opStime + ", opEtime = " + opEtime);
        
		// A statistics session is opened with all query inputs; its key is then used to fetch the
		// results chunk by chunk.
		String sessionKey = statisticsAnalysisService.createGetErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(sid, otype, oidList, stime, etime, opStime, opEtime, topNCount, errorTypeWithApplicationNameKeyFilterOrEmptyMap);
		LogUtil.debug("session key : " + sessionKey);
		
		MetricsCollection c = new MetricsCollection();
		boolean hasNext = false;
		// The do-while fetches at least once and keeps fetching while the service reports hasNext,
		// merging each chunk's converted rows into one collection.
		do {
			Map<String, Object> firstResult = statisticsAnalysisService.getErrorCountGroupByDateAndErrorTypeAndApplicationOrderByCountSession(sid, sessionKey);
			hasNext = (Boolean)firstResult.get("hasNext");
			LogUtil.debug("hasNext : " + hasNext);
			
			@SuppressWarnings("unchecked")
			Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result = (Map<Long, Map<Short, Map<Integer, CountForOneApplication>>>)firstResult.get("list"); 
			
			c.merge(convertCountForOneApplicationToMetrics(sid, result));
			c.debug();
			
		} while(hasNext);
		
		return c;
	}

	/**
	 * 1)
	 * Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result
	 * long : time
	 * Map<Short, Map<Integer, CountForOneApplication>> : error type key
	 * Map<Integer, CountForOneApplication> : applicationname key 
	 * CountForOneApplication : application name, count
	 * @param sid
	 * @param result
	 * @return
	 */
	private MetricsCollection convertCountForOneApplicationToMetrics(short sid, Map<Long, Map<Short, Map<Integer, CountForOneApplication>>> result) {
		// Flattens time, then error type, then application key into one MetricsData per leaf; for
		// example {t:{2:{5:(app,3)}}} gives MetricsData(sid, 2, t, 3, app, 5), and an empty map
		// gives an empty collection.
		MetricsCollection collection = new MetricsCollection();		
		
		LogUtil.debug(result.toString());
		for(long time :result.keySet()) {
			Map<Short, Map<Integer, CountForOneApplication>> t = result.get(time);
			for(short errorType : t.keySet()) {
				Map<Integer, CountForOneApplication> t2 = t.get(errorType);
				t2.keySet().size();
				for(int applicationNameKey : t2.keySet()) {
					CountForOneApplication app = t2.get(applicationNameKey);
					collection.add(new MetricsData(sid, errorType, time, app.count, app.applicationName, applicationNameKey));
				}
			}
		}
		
		return collection;
	}

	
	
	
	@RequestMapping(value = "/view/{key}", method = RequestMethod.GET)
    public String viewReportFile(@PathVariable("key") String key, ModelMap model) {

		
		// Loads the report the same way as documentModify, without the directory-only branch, and
		// renders the read-only view.
		if(key != null && key.equals("") == false) {
        	Document document = new Document();
        	try {
        		document = reportService.read(key);
        		document.setDirectoryName(getDirectoryName(document.getDirectoryKey()));
        	} catch(IOException ex) {
        		// read file exception
        		LogUtil.error("Report file is not exists : " + key + ".html");
        		document.setIsNotLoaded(true);
        		document.setKey("");
        	}
        	
        	
        	model.addAttribute("document", document);
        } else {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("directoryKey", "");
        	map.put("directoryName", "");
        	model.addAttribute("document", map);
        }
 
        return "report/view";		
	}
	
	
	
	@RequestMapping(value="/groupList", method = RequestMethod.GET)
	@ResponseBody
	public List<HashMap<String, String>> getGroupList(WebRequest request) {
		LoginUser user = (LoginUser) RequestUtils.getSession(request).getAttribute("jennifer5user");
		String groupId = user.getGroup().getId();
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		// admin 그룹이면 전체 리스트 보여줌
		if("admin".equals(groupId)) {
			List<Group> tlist = groupService.list();
			for(Group g : tlist) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("key", g.getId());
				map.put("value", g.getName());
				list.add(map);
			}
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", groupId);
			map.put("value", user.getGroup().getName());
			list.add(map);
		}
		
		return list;
	}
	
	
	@RequestMapping(value="/userEmailList", method = RequestMethod.GET)
	@ResponseBody
	public List<String> getUserEmailList(@RequestParam String groupId, WebRequest request) {
		List<String>  emailList =new ArrayList<String>();
		// A null or empty groupId returns an empty list without loading any users.
		if(groupId == null || "".equals(groupId))
			return emailList;
		
		// User 정보에 있는 그룹 정보를 이용해서 메일 리스트를 뽑는다.
		List<User> userList = userService.list();
		// All users are scanned and the emails of those whose groupId matches exactly are kept in
		// list order.
		for(User user: userList) {
			if(groupId.equals(user.getGroupId())) {
				String email = user.getEmail();
				emailList.add(email);
			}
		}
		
		return emailList;
	}
}
