/*
 * Tags text as STRING; its wire body and equality come from StringValue.
 */
package jennifer.lang;

public class STRING extends StringValue {
	private static final long serialVersionUID = 1L;

	public STRING() {
	}

	public STRING(String value) {
		this.value = value;
	}

	byte tag() {
		return TypeUtil.STRING;
	}
}
