/*
 * An exception profile entry (type -96): its name, message and start offsets.
 */
package jennifer.lang.profile;

public class PiException extends PiData {
	public String name;
	public String message;
	public int stime;
	public int scpu = -1;

	public PiException() {
		super((byte) -96);
	}
}
