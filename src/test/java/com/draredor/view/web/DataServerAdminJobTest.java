/*
 * Sends three data-server administration requests through MockMvc, each after loading the standIn
 * answers it needs. The backup list and the keeping options are plain reads. The upgrade needs
 * JENNIFER_VIEW_SERVER_HOME to point at home first, because the extracted view-server file is
 * checked there. The nested zip it uploads is built in memory by zip.
 */
package com.draredor.view.web;

import static org.junit.Assert.assertArrayEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.draredor.data.command.DataManagingSetting;
import com.draredor.data.viewdata.DailyDataStatusViewData;
import com.draredor.data.viewdata.PartialResponseBySession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jennifer.lang.BYTE;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Data server administration: the backup list and the keeping options come from the data server
 * (a stored 0 shows its default), and an upgrade zip fills the home's lib folder and hands the data
 * server's part to every data server.
 */
public class DataServerAdminJobTest extends WebappTestSupport {

	@Test
	public void backupsOptionsAndUpgrade() throws Exception {
		MockHttpSession session = login();
		DailyDataStatusViewData day = new DailyDataStatusViewData();
		day.date = "20240101";
		day.realTimeDataSizeOrZero = 100;
		// The list response renames realTimeDataSizeOrZero to realtimeDataSizeOrZero, with a
		// lower-case t, and that is the key the assertion reads.
		standIn.loadViewData(630, 122, new PartialResponseBySession<List<DailyDataStatusViewData>>(false, 1.0, Arrays.asList(day)));
		mvc.perform(get("/mng/dataserver/backup/list/data").session(session).param("format", "json").param("sid", "1000").param("key", "k1"))
			.andExpect(jsonPath("$.list[0].date").value("20240101")).andExpect(jsonPath("$.list[0].realtimeDataSizeOrZero").value(100));

		// None of the values loaded here is 365, so the sDayCount of 365 expected below can only
		// come from the view server itself.
		standIn.loadViewData(630, 47, new DataManagingSetting(0, 10, true, 0L));
		standIn.loadViewData(175, 11, "/backup");
		standIn.loadViewData(175, 12, "/db");
		mvc.perform(get("/mng/dataserver/backup/options/get").session(session).param("format", "json").param("sid", "1000"))
			.andExpect(jsonPath("$.rDayCount").value(10)).andExpect(jsonPath("$.sDayCount").value(365))
			.andExpect(jsonPath("$.back_db_path").value("/backup"));

		// the upgrade writes under JENNIFER_VIEW_SERVER_HOME, here the test's own home
		Map<String, String> env = System.getenv();
		// System.getenv() returns a read-only view. Writing into the map held in its private field
		// m makes the new variable visible to later getenv calls in this JVM.
		Field m = env.getClass().getDeclaredField("m");
		m.setAccessible(true);
		((Map<String, String>) m.get(env)).put("JENNIFER_VIEW_SERVER_HOME", home.getPath());
		byte[] jar = { 1, 2, 3 };
		// The outer zip holds two entries, each itself a zip. The view-server one carries
		// server.view/lib/new.jar, which must end up as lib/new.jar under home, so the
		// server.view/ prefix is dropped on extraction.
		byte[] upgrade = zip("upgrade/jennifer-data-server-5.2.4.zip", zip("x", jar), "upgrade/server.view.zip", zip("server.view/lib/new.jar", jar));
		standIn.load(711, 10, new BYTE((byte) 1));
		mvc.perform(fileUpload("/file/upload/server").file(new MockMultipartFile("mng_file", upgrade)).session(session)
			.param("mng_file_size", "" + upgrade.length))
			.andExpect(jsonPath("$.1000").value(true)).andExpect(jsonPath("$.0").value(true));
		assertArrayEquals(jar, Files.readAllBytes(new File(home, "lib/new.jar").toPath()));
	}

	/**
	 * Takes alternating entry names and byte arrays. Because it returns bytes, its result can be
	 * passed back in as an entry, which is how the nested upgrade zip is made.
	 */
	private static byte[] zip(Object... nameAndBytes) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < nameAndBytes.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) nameAndBytes[i]));
			out.write((byte[]) nameAndBytes[i + 1]);
		}
		// Closing writes the central directory, so calling toByteArray before it would yield an
		// incomplete archive.
		out.close();
		return bytes.toByteArray();
	}
}
