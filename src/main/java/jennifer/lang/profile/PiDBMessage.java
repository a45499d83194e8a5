package jennifer.lang.profile;

import java.io.Serializable;

/**
 * A message of the database driver; messageType is a DBMessageDef code. The elapsed times are -1
 * when the message has no timing.
 */
public class PiDBMessage extends PiData {
	public byte messageType;
	public String messageOrNull;
	public int startOffset;
	public int elapsedTimeOrN1 = -1;
	public int cpuStartOffsetOrN1 = -1;
	public int cpuElapsedTimeOrN1 = -1;
	public long relevantTransactionIdOrZero;
	public Detail detail = new Detail();

	public PiDBMessage() {
		super((byte) 96);
	}

	public byte getMessageType() {
		return messageType;
	}

	public String getMessageOrNull() {
		return messageOrNull;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getElapsedTimeOrN1() {
		return elapsedTimeOrN1;
	}

	public int getCpuStartOffsetOrN1() {
		return cpuStartOffsetOrN1;
	}

	public int getCpuElapsedTimeOrN1() {
		return cpuElapsedTimeOrN1;
	}

	public long getRelevantTransactionIdOrZero() {
		return relevantTransactionIdOrZero;
	}

	public static class Detail implements Serializable {
		public int dbSessionIdOrN1 = -1;
	}
}
