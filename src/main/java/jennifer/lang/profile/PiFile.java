package jennifer.lang.profile;

/**
 * xtype is a BootClassDef code of the file class used.
 */
public class PiFile extends PiData {
	public String name;
	public byte xtype;
	public int stime;
	public int scpu = -1;

	public PiFile() {
		super((byte) -128);
	}
}
