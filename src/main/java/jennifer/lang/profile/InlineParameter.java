package jennifer.lang.profile;

import java.io.Serializable;

/** A literal written inside a SQL text, and where it starts in the text (-1 if unknown). */
public class InlineParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	public String value;
	public int charIndexOrN1 = -1;
}
