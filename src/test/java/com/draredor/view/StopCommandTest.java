/*
 * Writes a config naming a db_path folder, sets a version property, runs Main with "stop" and
 * checks that a db.shutdown file appears in that folder. It then checks that
 * ShutdownCheck.pollRequest reports the request exactly once.
 */
package com.draredor.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draredor.view.util.ShutdownCheck;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Main stop" leaves its request under the configured db_path, where the running server's
 * one-second poll (ShutdownCheck.pollRequest) takes it once.
 */
public class StopCommandTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@After
	public void unconfigure() {
		System.clearProperty("jennifer.config");
		// The version property is cleared too, so later tests do not see a version they did not
		// set.
		System.clearProperty("jennifer.viewserver.dev.version");
	}

	@Test
	public void stopRequestReachesTheRunningServersPoll() throws Exception {
		File db = new File(home.getRoot(), "view_db");
		File conf = home.newFile("server_view.conf");
		Files.write(conf.toPath(), ("db_path=" + db.getPath() + "\n").getBytes());
		System.setProperty("jennifer.config", conf.getPath());
		// Gives VersionFromRunningJar a version when the classes are run from a class folder
		// rather than a jar.
		System.setProperty("jennifer.viewserver.dev.version", "5.2.3");

		Main.main(new String[] { "stop" });
		assertTrue(new File(db, "db.shutdown").exists());
		assertTrue(ShutdownCheck.pollRequest());
		// The first poll consumed the request, so a second poll finds nothing.
		assertFalse(ShutdownCheck.pollRequest());
	}
}
