package com.draredor.data.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A store under db_path keeps what was written across a restart of the process.
 */
public class PropertyDBTest {
	@Rule
	public TemporaryFolder dbPath = new TemporaryFolder();

	@Test
	public void writtenStoreReadsBackAfterReopen() throws Exception {
		DBConf.db_path = dbPath.getRoot().getPath();
		PropertyDB db = DomainScopePropertyDB.getInstance((short) 0, "roundtrip");
		assertFalse(db.exists());

		db.put("1000", new byte[] { 1, 2, 3 });
		db.put("http://host/a?b=c", "shared".getBytes());
		db.put("gone", new byte[] { 9 });
		db.put("1000", new byte[] { 4 });
		db.remove("gone");

		// a new instance on the same folder, as after a restart
		PropertyDB reopened = new PropertyDB("property/0/roundtrip");
		assertTrue(reopened.exists());
		assertArrayEquals(new byte[] { 4 }, reopened.get("1000"));
		assertEquals("shared", reopened.getProperty("http://host/a?b=c"));
		assertNull(reopened.get("gone"));
		assertEquals(2, reopened.getAll().size());
	}
}
