package jennifer.logger;

/**
 * Log output of the jennifer.* classes. The view server sets impl (LogUtil.setCommonLogger);
 * until then messages go to the console.
 */
public class CommonLogger {
	public interface Impl {
		void debug(String caller, String msg);

		void warn(String caller, String msg);

		void error(String caller, String msg);
	}

	public static Impl impl = new Impl() {
		public void debug(String caller, String msg) {
		}

		public void warn(String caller, String msg) {
			System.out.println("[WARN] " + caller + " " + msg);
		}

		public void error(String caller, String msg) {
			System.err.println("[ERROR] " + caller + " " + msg);
		}
	};
}
