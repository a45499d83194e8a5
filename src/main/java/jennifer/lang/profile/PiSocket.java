package jennifer.lang.profile;

/**
 * xtype is a BootClassDef code of the socket class used.
 */
public class PiSocket extends PiData {
	public String name;
	public byte xtype;
	public int stime;
	public int scpu = -1;

	public PiSocket() {
		super((byte) -112);
	}
}
