package jennifer.version;

import java.io.File;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The version of the running view server: Implementation-Version in the manifest of the jar this
 * class was loaded from, else the system property jennifer.viewserver.dev.version (for runs from
 * an IDE or a class folder), else null.
 */
public class VersionFromRunningJar {
	private static final String DEV_VERSION_PROPERTY = "jennifer.viewserver.dev.version";

	public static String getVersionNumberOrNull() {
		String version = fromJarOrNull();
		return version != null ? version : System.getProperty(DEV_VERSION_PROPERTY);
	}

	private static String fromJarOrNull() {
		try {
			URL location = VersionFromRunningJar.class.getProtectionDomain().getCodeSource().getLocation();
			File file = new File(location.toURI());
			if (!file.isFile()) {
				return null;
			}
			JarFile jar = new JarFile(file);
			try {
				Manifest manifest = jar.getManifest();
				return manifest == null ? null : manifest.getMainAttributes().getValue("Implementation-Version");
			} finally {
				jar.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
