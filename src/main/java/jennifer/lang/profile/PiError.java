package jennifer.lang.profile;

import java.io.Serializable;

public class PiError extends PiData {
	public TimeInfo timeInfo = new TimeInfo();
	public Detail detail = new Detail();

	public PiError() {
		super((byte) 1);
	}

	/**
	 * When the error happened, and how long the failing work took (-1 if unknown).
	 */
	public static class TimeInfo implements Serializable {
		public int start;
		public int elapsedOrN1 = -1;
		public int cpuStartOrN1 = -1;
		public int cpuElapsedOrN1 = -1;

		public int getStart() {
			return start;
		}

		public int getElapsedOrN1() {
			return elapsedOrN1;
		}

		public int getCpuStartOrN1() {
			return cpuStartOrN1;
		}

		public int getCpuElapsedOrN1() {
			return cpuElapsedOrN1;
		}
	}

	/**
	 * type is the ErrorTypeDef code; the message is a text key (0 without message).
	 */
	public static class Detail implements Serializable {
		public short type;
		public int messageTextKeyOrZero;
		public int dbSessionIdOrN1 = -1;
	}
}
