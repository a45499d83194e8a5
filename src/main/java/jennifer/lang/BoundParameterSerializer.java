/*
 * Writes and reads one BoundParameter for GeneralSerializer as key, value text, type byte, and
 * start and end char indexes. read must take the fields in exactly the order write puts them out,
 * or every later item in the array is misread.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jennifer.lang.profile.BoundParameter;

public class BoundParameterSerializer implements GeneralSerializer.Item<BoundParameter> {
	/**
	 * The serializer keeps no state, so this one shared instance serves every call.
	 */
	public static final BoundParameterSerializer INSTANCE = new BoundParameterSerializer();

	public void write(DataOutputStream out, BoundParameter p) throws IOException {
		out.writeInt(p.key);
		TYPE.writeString(out, p.value);
		out.writeByte(p.type);
		out.writeInt(p.startCharIndexOrN1);
		out.writeInt(p.endCharIndexOrN1);
	}

	public BoundParameter read(DataInputStream in) throws IOException {
		BoundParameter p = new BoundParameter();
		p.key = in.readInt();
		p.value = TYPE.readString(in);
		p.type = in.readByte();
		p.startCharIndexOrN1 = in.readInt();
		p.endCharIndexOrN1 = in.readInt();
		return p;
	}
}
