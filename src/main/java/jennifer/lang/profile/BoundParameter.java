package jennifer.lang.profile;

import java.io.Serializable;

/** A value bound to a SQL statement's parameter (key), its type code, and the span it fills in the text (-1 if unknown). */
public class BoundParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public int key;
	public String value;
	public byte type;
	public int startCharIndexOrN1 = -1;
	public int endCharIndexOrN1 = -1;
}
