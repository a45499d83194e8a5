package jennifer.net;

/** One command to the data server: a command group (level1), a sub-command (level2) and its body bytes. */
public class CommandRequest {
	public final short level1;
	public final byte level2;
	public final byte[] body;

	public CommandRequest(short level1, byte level2, byte[] body) {
		this.level1 = level1;
		this.level2 = level2;
		this.body = body;
	}

	public String toString() {
		return "CommandRequest(" + level1 + "," + level2 + "," + (body == null ? 0 : body.length) + " bytes)";
	}
}
