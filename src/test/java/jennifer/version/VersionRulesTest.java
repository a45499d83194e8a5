package jennifer.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A plugin runs when the server's version is at least the plugin's valid version; the menus
 * open by the running version, which outside a jar comes from jennifer.viewserver.dev.version.
 */
public class VersionRulesTest {

	@Test
	public void validVersionsAreDottedNumbers() {
		assertTrue(JenniferVersionValidator.isValid("5.2.3"));
		assertFalse(JenniferVersionValidator.isValid("5.2.x"));
		assertFalse(JenniferVersionValidator.isValid("5..2"));
		assertFalse(JenniferVersionValidator.isValid(""));
		assertFalse(JenniferVersionValidator.isValid(null));
	}

	@Test
	public void serverVersionComparesPartByPart() {
		assertTrue(JenniferVersionComparator.compare("5.2.10", "5.2.9") > 0);
		assertTrue(JenniferVersionComparator.compare("5.2.3", "5.3") < 0);
		assertEquals(0, JenniferVersionComparator.compare("5.2.3", "5.2.3"));
	}

	@Test
	public void outsideAJarTheDevPropertyGivesTheVersion() {
		String old = System.getProperty("jennifer.viewserver.dev.version");
		try {
			System.setProperty("jennifer.viewserver.dev.version", "5.2.3");
			assertEquals("5.2.3", VersionFromRunningJar.getVersionNumberOrNull());
			System.clearProperty("jennifer.viewserver.dev.version");
			assertEquals(null, VersionFromRunningJar.getVersionNumberOrNull());
		} finally {
			if (old != null) {
				System.setProperty("jennifer.viewserver.dev.version", old);
			}
		}
	}
}
