/*
 * Writes and reads one InlineParameter for GeneralSerializer as its value text followed by its
 * char index int. read takes them in the same order write puts them out.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jennifer.lang.profile.InlineParameter;

public class InlineParameterSerializer implements GeneralSerializer.Item<InlineParameter> {
	public static final InlineParameterSerializer INSTANCE = new InlineParameterSerializer();

	public void write(DataOutputStream out, InlineParameter p) throws IOException {
		TYPE.writeString(out, p.value);
		out.writeInt(p.charIndexOrN1);
	}

	public InlineParameter read(DataInputStream in) throws IOException {
		InlineParameter p = new InlineParameter();
		p.value = TYPE.readString(in);
		p.charIndexOrN1 = in.readInt();
		return p;
	}
}
