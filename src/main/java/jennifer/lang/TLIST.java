/*
 * A growable list of TYPE values with a wire form of the count followed by each element in tagged
 * form through TypeUtil. It converts to a plain list of data objects.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TLIST extends TYPE {
	private static final long serialVersionUID = 1L;

	private final ArrayList<TYPE> list = new ArrayList<TYPE>();

	public void add(TYPE value) {
		list.add(value);
	}

	public TYPE get(int i) {
		return list.get(i);
	}

	public int size() {
		return list.size();
	}

	byte tag() {
		return TypeUtil.TLIST;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(list.size());
		for (TYPE t : list)
			TypeUtil.write(out, t);
	}

	void read(DataInputStream in) throws IOException {
		int n = in.readInt();
		// read appends, so anything already in the list stays ahead of the items it reads.
		for (int i = 0; i < n; i++)
			list.add(TypeUtil.read(in));
	}

	/**
	 * The cast holds because toDataObject here builds a new ArrayList on each call, so edits to
	 * the result do not reach this TLIST.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> toList() {
		return (List<Object>) toDataObject();
	}

	public Object toDataObject() {
		List<Object> out = new ArrayList<Object>(list.size());
		// A null element stays null instead of calling toDataObject on it.
		for (TYPE t : list)
			out.add(t == null ? null : t.toDataObject());
		return out;
	}
}
