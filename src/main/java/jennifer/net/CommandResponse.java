package jennifer.net;

/** The answer to a CommandRequest; its body may be null. */
public class CommandResponse {
	public final byte[] nullableBody;

	public CommandResponse(byte[] nullableBody) {
		this.nullableBody = nullableBody;
	}

	public String toString() {
		return "CommandResponse(" + (nullableBody == null ? "null" : nullableBody.length + " bytes") + ")";
	}
}
