package jennifer.lang.profile;

import com.draredor.data.rawdata.OutgoingRemoteCallInfoRawData;

/**
 * namingHash is the text key of the call's name, methodDescriptionHash that of the calling method
 * (0 without).
 */
public class PiExternalCall extends PiData {
	public int namingHash;
	public int methodDescriptionHash;
	public int time;
	public int stime;
	public int cpu;
	public int scpu = -1;
	public OutgoingRemoteCallInfoRawData outgoingRemoteCallInfo;

	public PiExternalCall() {
		super((byte) 32);
	}
}
