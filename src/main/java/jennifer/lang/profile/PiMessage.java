/*
 * A message profile entry (type 80): its text, elapsed time and start offsets.
 */
package jennifer.lang.profile;

public class PiMessage extends PiData {
	public String message;
	public int time;
	public int stime;
	public int scpu = -1;

	public PiMessage() {
		super((byte) 80);
	}
}
