/*
 * A thread profile entry (type -80): name, tid and start offsets.
 */
package jennifer.lang.profile;

public class PiThread extends PiData {
	public String name;
	public long tid;
	public int stime;
	public int scpu = -1;

	public PiThread() {
		super((byte) -80);
	}
}
