package jennifer.version;

/**
 * A valid version is numbers separated by single dots, e.g. "5.2.3", the form that
 * JenniferVersionComparator compares part by part.
 */
public class JenniferVersionValidator {
	public static boolean isValid(String version) {
		return version != null && version.matches("[0-9]+(\\.[0-9]+)*");
	}
}
