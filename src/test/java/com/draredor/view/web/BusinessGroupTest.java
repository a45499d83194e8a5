/*
 * Logs in and drives the business group pages with MockMvc. The tree list and tree view are built
 * from a table loaded into standIn, and a save is answered by NULL. An uploaded CSV must be
 * decoded from EUC-KR, and a realtime selection is saved and listed back.
 */
package com.draredor.view.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import jennifer.lang.INT;
import jennifer.lang.NULL;
import jennifer.lang.SHORT;
import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TYPE;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Business groups: the group tree from the data server, saved to it, and the realtime business
 * selection kept in the view server's own store.
 */
public class BusinessGroupTest extends WebappTestSupport {

	@Test
	public void groupTreeFromAndToTheDataServer() throws Exception {
		MockHttpSession session = login();
		TABLE tree = new TABLE(new String[] { "treeIndex", "bizId", "shortName", "longName", "ruleList", "badResponseTimeLimit", "oid" });
		// Index 0 is a root and 0.1 is its child; their oids are 11 and 12.
		tree.add(new TYPE[] { new STRING("0"), new SHORT((short) 1), new STRING("order"), new STRING("Order"), new STRING("/order/*"), new INT(3000), new INT(11) });
		tree.add(new TYPE[] { new STRING("0.1"), new SHORT((short) 2), new STRING("pay"), new STRING("Payment"), new STRING("/pay/*"), new INT(5000), new INT(12) });
		standIn.load(624, 12, tree);
		mvc.perform(get("/biz/group/treeList").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.list[1].treeIndex").value("0.1")).andExpect(jsonPath("$.list[1].oid").value(12))
			.andExpect(jsonPath("$.list[1].existData").value(true));
		// The tree view puts a node named Main first, and its third node has index 0.0.1.
		mvc.perform(get("/biz/group/treeList/tree").session(session).param("format", "json").param("sids[]", "1000"))
			.andExpect(jsonPath("$[0].shortName").value("Main")).andExpect(jsonPath("$[2].treeIndex").value("0.0.1"));

		// NULL as the data server's reply to the save makes the page answer true.
		standIn.load(624, 21, new NULL());
		mvc.perform(post("/biz/group/treeSave").session(session).param("sid", "1000")
			.param("json", "[{\"treeIndex\":\"0\",\"bizId\":1,\"shortName\":\"order\",\"longName\":\"Order\",\"ruleList\":\"/order/*\",\"badResponseTimeLimit\":3000}]"))
			.andExpect(content().string("true"));
	}

	@Test
	public void anUploadedCsvIsReadInItsCharset() throws Exception {
		MockHttpSession session = login();
		// EUC-KR, Korean only after the first 512 bytes
		StringBuilder csv = new StringBuilder();
		// 600 ASCII characters take 600 bytes in EUC-KR, so the Korean line starts past byte 512.
		while (csv.length() < 600) {
			csv.append("order,/order/*\n");
		}
		csv.append("\uC8FC\uBB38,/pay/*\n");
		// The body must equal the original text, which needs the bytes decoded as EUC-KR.
		mvc.perform(fileUpload("/biz/group/encoding").file(new MockMultipartFile("mng_file", "groups.csv", "text/csv", csv.toString().getBytes("EUC-KR")))
			.session(session))
			.andExpect(content().string(csv.toString()));
	}

	@Test
	public void realtimeBusinessSelection() throws Exception {
		MockHttpSession session = login();
		// 12 is sent before 11, and the list keeps that order instead of sorting.
		mvc.perform(post("/manager/business/save").session(session).param("sid", "1000").param("oids", "12", "11"));
		mvc.perform(get("/manager/business/list").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(content().string("[12,11]"));
	}
}
