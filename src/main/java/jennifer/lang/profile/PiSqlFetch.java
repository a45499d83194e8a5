/*
 * A SQL fetch profile entry (type 64): count, elapsed time and start offsets.
 */
package jennifer.lang.profile;

public class PiSqlFetch extends PiData {
	public int count;
	public int time;
	public int stime;
	public int scpu = -1;

	public PiSqlFetch() {
		super((byte) 64);
	}
}
