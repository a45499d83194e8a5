package jennifer.lang.profile;

/**
 * The return value of the method with text key key, as text.
 */
public class PiMethodReturn extends PiData {
	public String ret;
	public int key;
	public int stime;
	public int scpu = -1;

	public PiMethodReturn() {
		super((byte) -32);
	}
}
