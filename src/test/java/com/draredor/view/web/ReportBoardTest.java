/*
 * Runs report folders, documents and board articles through their endpoints as a logged-in admin,
 * with a second account for the writer check. Reports are written under home's report folder,
 * which is set before the class runs. Board uploads go to a temp folder that removeUploadFolder
 * clears afterwards. The board tests read entry 0 of the board list and delete their articles
 * before they end. One test writes comments from four threads straight through BoardService.
 */
package com.draredor.view.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.draredor.view.board.BoardComment;
import com.draredor.view.board.BoardListItem;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.report.Document;
import com.draredor.view.service.BoardService;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Report folders and documents, and the board with its file upload and comments; a report opens
 * at /report/view/{key} without a login.
 */
public class ReportBoardTest extends WebappTestSupport {

	@BeforeClass
	public static void reportFolder() {
		// Runs once before any test, so folders and documents are written under home.
		ConfigValue.report_path = new File(home, "report").getPath();
	}

	/**
	 * Walks up from the board folder, deleting board, then upload, then temp, then the folder
	 * above temp, and stops at "..". File.delete fails on a non-empty directory, so a level that
	 * still holds other files stays, and the levels above it stay too.
	 */
	@AfterClass
	public static void removeUploadFolder() {
		// without JENNIFER_VIEW_SERVER_HOME the board keeps its uploads in ../jennifer.server.view/temp
		for (File f = new File("../jennifer.server.view/temp/upload/board"); !f.getName().equals(".."); f = f.getParentFile()) {
			f.delete();
		}
	}

	@Before
	public void agentList() throws Exception {
		// the pages read the agents of domain 1000 after a logged-in request
		standIn.loadFolder(new File("stubs/responses"));
	}

	/**
	 * Saves a folder, takes its key from entry 0 of the folder list, and saves a document into it.
	 * Opening /report/view/{key} needs no session and still forwards to the view page with the
	 * document's data and folder name.
	 */
	@Test
	public void documentInAFolderOpensWithoutLogin() throws Exception {
		MockHttpSession session = login();
		mvc.perform(post("/report/directory/save").session(session).param("name", "Monthly")).andExpect(content().string("true"));
		String dirKey = new JSONArray(mvc.perform(get("/report/directory/list").session(session))
			.andReturn().getResponse().getContentAsString()).getJSONObject(0).getString("key");

		// an empty title is saved as "Empty"
		mvc.perform(post("/report/document/save").session(session).param("title", "").param("directoryKey", dirKey)
			.param("data", "<p>TPS 42</p>"));
		String list = mvc.perform(get("/report/document/list").session(session).param("directoryKey", dirKey))
			.andExpect(jsonPath("$[0].title").value("Empty")).andExpect(jsonPath("$[0].writerId").value("admin"))
			.andReturn().getResponse().getContentAsString();
		String key = new JSONArray(list).getJSONObject(0).getString("key");

		Document document = (Document) mvc.perform(get("/report/view/" + key)).andExpect(forwardedUrl("/WEB-INF/jsp/report/view.jsp"))
			.andReturn().getModelAndView().getModel().get("document");
		assertEquals("<p>TPS 42</p>", document.getData());
		assertEquals("Monthly", document.getDirectoryName());

		mvc.perform(post("/report/directory/delete").session(session).param("key", dirKey));
		// After the folder is deleted, listing with an empty folder key gives [].
		mvc.perform(get("/report/document/list").session(session).param("directoryKey", "")).andExpect(content().string("[]"));
	}

	/**
	 * Uploads a file, attaches the upload's JSON to a new article, and reads the file back by the
	 * article key and the fileKey. Deleting a comment with a key the writer does not own answers
	 * isNotCommentWriter, while the real key deletes it.
	 */
	@Test
	public void articleWithAnUploadedFileAndComments() throws Exception {
		MockHttpSession session = login();
		MockMultipartFile file = new MockMultipartFile("file", "notes.txt", "text/plain", "hello board".getBytes());
		JSONObject uploaded = new JSONObject(mvc.perform(fileUpload("/report/board/upload").file(file).session(session))
			.andReturn().getResponse().getContentAsString());
		assertEquals("txt", uploaded.getString("ext"));

		mvc.perform(post("/report/board/save").session(session).param("title", "Weekly").param("description", "see file")
			.param("files", new JSONArray().put(uploaded).toString())).andExpect(jsonPath("$.result").value("true"));
		List<BoardListItem> items = board(session);
		assertEquals(1, items.size());
		String key = items.get(0).getKey();
		mvc.perform(get("/report/board/article/" + key).session(session)).andExpect(jsonPath("$.title").value("Weekly"));

		mvc.perform(get("/report/board/file/link").session(session).param("key", key).param("fileKey", uploaded.getString("fileKey")))
			.andExpect(status().isOk()).andExpect(content().string("hello board"));

		mvc.perform(post("/report/comment/save").session(session).param("location", key).param("contents", "thanks"));
		JSONObject comment = new JSONArray(new JSONObject(mvc.perform(get("/report/comments").session(session).param("location", key))
			.andReturn().getResponse().getContentAsString()).getString("list")).getJSONObject(0);
		assertEquals("thanks", comment.getString("contents"));
		mvc.perform(post("/report/comment/delete").session(session).param("location", key).param("commentKey", "unknown"))
			.andExpect(jsonPath("$.error").value("isNotCommentWriter"));
		mvc.perform(post("/report/comment/delete").session(session).param("location", key).param("commentKey", comment.getString("key")))
			.andExpect(jsonPath("$.result").value("true"));

		// delete_file takes the stored name, fileKey + "." + ext, here with the "txt" ext from the
		// upload reply; after it the link answers 404.
		mvc.perform(post("/report/board/delete_file").session(session).param("file_list", uploaded.getString("fileKey") + ".txt"));
		mvc.perform(get("/report/board/file/link").session(session).param("key", key).param("fileKey", uploaded.getString("fileKey")))
			.andExpect(status().isNotFound());
		mvc.perform(post("/report/board/delete").session(session).param("key", key)).andExpect(jsonPath("$.result").value("true"));
		assertEquals(0, board(session).size());
	}

	/**
	 * The admin writes an article, and han1 tries to save over it by key. The save is refused with
	 * isNotArticleWriter, and the article keeps its title and writeId. The admin's own save with
	 * the key updates the article.
	 */
	@Test
	public void onlyTheWriterEditsAnArticle() throws Exception {
		MockHttpSession session = login();
		mvc.perform(post("/report/board/save").session(session).param("title", "Plan").param("description", "v1"))
			.andExpect(jsonPath("$.result").value("true"));
		// Entry 0 is this test's article only while the board holds no other article.
		String key = board(session).get(0).getKey();
		mvc.perform(post("/user/save").session(session).param("id", "han1").param("name", "Han").param("password", "pass1").param("groupId", "admin"))
			.andExpect(content().string("M0107"));
		MockHttpSession han = new MockHttpSession();
		mvc.perform(post("/login").session(han).param("id", "han1").param("password", "pass1"));

		mvc.perform(post("/report/board/save").session(han).param("key", key).param("title", "Mine").param("description", "v2"))
			.andExpect(jsonPath("$.error").value("isNotArticleWriter"));
		mvc.perform(get("/report/board/article/" + key).session(session))
			.andExpect(jsonPath("$.title").value("Plan")).andExpect(jsonPath("$.writeId").value("admin"));
		mvc.perform(post("/report/board/save").session(session).param("key", key).param("title", "Plan 2").param("description", "v2"))
			.andExpect(jsonPath("$.result").value("true"));
		mvc.perform(get("/report/board/article/" + key).session(session)).andExpect(jsonPath("$.title").value("Plan 2"));
		mvc.perform(post("/report/board/delete").session(session).param("key", key)).andExpect(jsonPath("$.result").value("true"));
	}

	/**
	 * Puts a plain file where the upload folder goes, so the upload cannot be stored and the
	 * request fails with 500 and no fileKey. The finally block removes the file so that later
	 * uploads can create the folder.
	 */
	@Test
	public void anUploadThatCannotBeStoredGivesNoFileKey() throws Exception {
		MockHttpSession session = login();
		// a file where the upload folder should be
		File folder = new File("../jennifer.server.view/temp/upload/board");
		FileUtils.deleteDirectory(folder);
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		try {
			mvc.perform(fileUpload("/report/board/upload").file(new MockMultipartFile("file", "notes.txt", "text/plain", "hello".getBytes()))
				.session(session)).andExpect(status().isInternalServerError()).andExpect(content().string(not(containsString("fileKey"))));
		} finally {
			folder.delete();
		}
	}

	/**
	 * Four threads each save 10 comments to location busy through BoardService, without MockMvc.
	 * After all threads are joined, 4 × 10 = 40 comments must be stored, so no concurrent save may
	 * drop another.
	 */
	@Test
	public void commentsWrittenAtOnceAreAllKept() throws Exception {
		final BoardService boardService = wac.getBean(BoardService.class);
		Thread[] writers = new Thread[4];
		for (int t = 0; t < writers.length; t++) {
			writers[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 10; i++) {
						BoardComment comment = new BoardComment();
						comment.setLocation("busy");
						comment.setWriteId("admin");
						comment.setContents("seen");
						boardService.saveComment(comment);
					}
				}
			};
			writers[t].start();
		}
		for (Thread writer : writers) {
			writer.join();
		}
		assertEquals(40, boardService.comments("busy").length());
	}

	/**
	 * Opens the board page, checks that it forwards to board.jsp, and returns its list model
	 * attribute in the order the page receives it.
	 */
	@SuppressWarnings("unchecked")
	private List<BoardListItem> board(MockHttpSession session) throws Exception {
		return (List<BoardListItem>) mvc.perform(get("/report/board").session(session)).andExpect(forwardedUrl("/WEB-INF/jsp/report/board.jsp"))
			.andReturn().getModelAndView().getModel().get("list");
	}
}
