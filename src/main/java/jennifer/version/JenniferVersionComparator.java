package jennifer.version;

import com.draredor.view.util.VersionCompare;

/**
 * The view server's version order: compare(String, String) is VersionCompare.compare.
 */
public class JenniferVersionComparator extends VersionCompare {
}
