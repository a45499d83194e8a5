package jennifer.util;

import java.io.File;

import com.draredor.view.config.ConfigProperty;

/**
 * System values and where the view server's configuration file is: the system property
 * ConfigProperty.system_jennifer_config, else the environment variable
 * ConfigProperty.env_jennifer_config, else conf/server_view.conf
 * under JENNIFER_VIEW_SERVER_HOME (under the working directory when that is not set).
 */
public class SystemProperty {
	public static final String file_encoding = System.getProperty("file.encoding");
	public static final String line_separator = System.getProperty("line.separator");

	private static final String CONFIG_FILE_NAME = "server_view.conf";

	public static String getViewServerConfigFileName() {
		String name = System.getProperty(ConfigProperty.system_jennifer_config);
		if (StringUtils.isNone(name)) {
			name = System.getenv(ConfigProperty.env_jennifer_config);
		}
		if (StringUtils.isNone(name)) {
			String home = System.getenv("JENNIFER_VIEW_SERVER_HOME");
			File conf = home != null ? new File(home, "conf") : new File("conf");
			name = new File(conf, CONFIG_FILE_NAME).getPath();
		}
		return name;
	}

	public static File getViewServerConfigFile() {
		return new File(getViewServerConfigFileName());
	}

	/** The folder that holds the given file. */
	public static String getConfigPath(String fileName) {
		return new File(fileName).getAbsoluteFile().getParent();
	}
}
