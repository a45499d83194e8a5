/*
 * A temporary server_view.conf with only a db_path line is named by the jennifer.config property
 * and loaded before each test. The tests then write users and domains through the file DAOs, run
 * AdminUtil.main with an admin option, and read the result back through the same DAOs or
 * UserServiceImpl. This shows that the tool and the server use the same store under db_path.
 */
package com.draredor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draredor.view.config.Configure;
import com.draredor.view.dao.file.DomainDaoImpl;
import com.draredor.view.dao.file.UserDaoImpl;
import com.draredor.view.domain.DataServer;
import com.draredor.view.domain.User;
import com.draredor.view.service.UserServiceImpl;
import com.draredor.view.util.Password;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * AdminUtil as an administrator runs it: the config file names db_path, and the server then
 * reads what the tool wrote there.
 */
public class AdminUtilTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Before
	public void configure() throws Exception {
		File conf = home.newFile("server_view.conf");
		// The view_db folder is created first, so db_path names a folder that already exists.
		Files.write(conf.toPath(), ("db_path=" + home.newFolder("view_db").getPath() + "\n").getBytes());
		System.setProperty("jennifer.config", conf.getPath());
		// Configuration is loaded only after the property is set, because loading reads the file
		// that the property names.
		Configure.checkAndLoad();
	}

	@After
	public void unconfigure() {
		// Clearing the property keeps later tests from loading this test's temporary config.
		System.clearProperty("jennifer.config");
	}

	@Test
	public void resetLetsTheIdLogInAndLockKeepsItOut() throws Exception {
		UserDaoImpl dao = new UserDaoImpl();
		User user = new User();
		user.setId("alice");
		// The stored password is not the id, so the successful login below shows that -userReset
		// replaced it with the id.
		user.setPassword(Password.encryptString("forgotten"));
		user.setGroupId("admin");
		user.setLoginFailCnt(5);
		user.setLoginLock(true);
		dao.save(user);

		AdminUtil.main(new String[] { "-userReset", "alice" });
		UserServiceImpl service = new UserServiceImpl();
		// There is no Spring context here, so the DAO is injected into the private userDao field
		// by reflection.
		ReflectionTestUtils.setField(service, "userDao", dao);
		User reset = service.authenticate("alice", "alice");
		assertNotNull(reset);
		assertEquals(0, reset.getLoginFailCnt());
		assertFalse(reset.isLoginLock());
		// Reset clears the failure count and the lock but keeps the group.
		assertEquals("admin", reset.getGroupId());

		User failed = dao.find("alice");
		failed.setLoginFailCnt(2);
		dao.modify(failed);
		AdminUtil.main(new String[] { "-userLock", "alice" });
		User locked = dao.find("alice");
		assertTrue(locked.isLoginLock());
		// Locking sets only the flag; the failure count stays at the 2 written just before.
		assertEquals(2, locked.getLoginFailCnt());

		AdminUtil.main(new String[] { "-userUnlock", "alice" });
		assertFalse(dao.find("alice").isLoginLock());
	}

	@Test
	public void domainsAddSkipsAnIdThatExists() throws Exception {
		DomainDaoImpl dao = new DomainDaoImpl();
		// Domain 1000 already exists with name "Main", port 5000 and order 3.
		dao.saveDomain((short) 1000, "Main", "kept", "127.0.0.1", 5000, (short) 3);
		File json = home.newFile("domains.json");
		// The file lists domain 1000 again with another name and port, plus a new domain 2000
		// whose comment is "two".
		Files.write(json.toPath(), ("[{\"domainId\":1000,\"domainName\":\"Other\",\"dataserverIp\":\"127.0.0.1\",\"dataserverPort\":5001,\"comment\":\"\"},\n"
				+ " {\"domainId\":2000,\"domainName\":\"Second\",\"dataserverIp\":\"127.0.0.1\",\"dataserverPort\":5002,\"comment\":\"two\"}]").getBytes());

		AdminUtil.main(new String[] { "-domainsAdd", json.getPath() });

		DataServer kept = dao.getDomain((short) 1000);
		// The existing entry keeps its name, port and order, so a listed id that already exists is
		// skipped, not overwritten.
		assertEquals("Main", kept.getShortName());
		assertEquals(5000, kept.getPort());
		assertEquals(3, kept.getOrder());
		DataServer added = dao.getDomain((short) 2000);
		assertEquals("Second", added.getShortName());
		assertEquals("two", added.getLongName());
		assertEquals(5002, added.getPort());
		// Only domain 2000 was added, giving 2 domains.
		assertEquals(2, dao.listDomain().length);
	}
}
