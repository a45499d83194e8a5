package jennifer.lang.profile;

import java.io.Serializable;

/**
 * One entry of a transaction profile. type tells the kind: 1 error, 16 method, 32 external call,
 * 48 SQL, 64 SQL fetch, 80 message, 96 DB message, -128 file, -112 socket, -96 exception,
 * -80 thread, -48 method parameter, -32 method return. idx is the entry's index in the profile,
 * pidx the index of its parent (-1 for the root). Times are in ms: stime and scpu are the start
 * offsets from the transaction start, scpu -1 when CPU time is not measured.
 */
public abstract class PiData implements Serializable {
	public final byte type;
	public int idx;
	public int pidx = -1;

	protected PiData(byte type) {
		this.type = type;
	}
}
