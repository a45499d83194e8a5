package jennifer.lang.profile;

/**
 * The parameters of the method with text key key, as text.
 */
public class PiMethodParameter extends PiData {
	public String param;
	public int key;
	public int stime;
	public int scpu = -1;

	public PiMethodParameter() {
		super((byte) -48);
	}
}
