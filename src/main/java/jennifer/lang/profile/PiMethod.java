package jennifer.lang.profile;

/**
 * key is the text key of the method description (0 without text); auto tells that the agent chose
 * the method to profile by itself.
 */
public class PiMethod extends PiData {
	public int key;
	public int time;
	public int stime;
	public int cpu;
	public int scpu = -1;
	public boolean auto;

	public PiMethod() {
		super((byte) 16);
	}
}
