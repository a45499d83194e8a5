/*
 * Holds a header of column names, a list of rows of TYPE cells and a TMAP of properties, with a
 * multi-column sort and a tagged wire form. write puts out the header count and names, then the
 * properties, then the row count and each row as its length and tagged cells. read consumes them
 * in that same order. Each row stores its own length, so rows need not match the header width.
 */
package jennifer.lang;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Rows of values under a header of column names, with named properties beside them. */
public class TABLE extends TYPE {
	private static final long serialVersionUID = 1L;

	private String[] head;
	private final ArrayList<TYPE[]> rows = new ArrayList<TYPE[]>();
	private final TMAP properties = new TMAP();

	/**
	 * Starts with an empty header; read replaces it with the header it reads.
	 */
	TABLE() {
		head = new String[0];
	}

	/**
	 * Names start as null until setHead fills them, and write passes any remaining null to
	 * writeString.
	 */
	public TABLE(int columnCount) {
		head = new String[columnCount];
	}

	public TABLE(String[] head) {
		this.head = head;
	}

	public int size() {
		return rows.size();
	}

	public int getColumnCount() {
		return head.length;
	}

	/**
	 * Returns the live header array, so changes made through it alter this table.
	 */
	public String[] getHead() {
		return head;
	}

	public String getHead(int col) {
		return head[col];
	}

	public void setHead(int col, String name) {
		head[col] = name;
	}

	public void add(TYPE[] row) {
		rows.add(row);
	}

	public TYPE[] get(int row) {
		return rows.get(row);
	}

	public TYPE get(int row, int col) {
		return rows.get(row)[col];
	}

	public TYPE getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, TYPE value) {
		properties.put(key, value);
	}

	/** Sorts the rows in place, ascending by the given columns in turn; numbers compare by value, others by text. */
	public void sort(final int[] cols) {
		// Collections.sort is stable, so rows equal on every listed column keep their order; an
		// empty cols array leaves the order unchanged.
		Collections.sort(rows, new Comparator<TYPE[]>() {
			public int compare(TYPE[] a, TYPE[] b) {
				for (int c : cols) {
					int r = compareValue(a[c], b[c]);
					if (r != 0)
						return r;
				}
				return 0;
			}
		});
	}

	private static int compareValue(TYPE a, TYPE b) {
		// Two NUMBERs compare by double value whatever their widths, so INT 2 sorts after DOUBLE
		// 1.5.
		if (a instanceof NUMBER && b instanceof NUMBER)
			return Double.compare(((NUMBER) a).doubleValue(), ((NUMBER) b).doubleValue());
		String x = TypeUtil.cstring(a), y = TypeUtil.cstring(b);
		// If either side is not a NUMBER, both compare as TypeUtil.cstring text, and a null text
		// sorts before any non-null one.
		if (x == null || y == null)
			return x == null ? (y == null ? 0 : -1) : 1;
		// String.compareTo orders by char code, so "B" sorts before "a".
		return x.compareTo(y);
	}

	byte tag() {
		return TypeUtil.TABLE;
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(head.length);
		for (String h : head)
			writeString(out, h);
		properties.write(out);
		out.writeInt(rows.size());
		for (TYPE[] row : rows) {
			out.writeInt(row.length);
			for (TYPE t : row)
				TypeUtil.write(out, t);
		}
	}

	void read(DataInputStream in) throws IOException {
		head = new String[in.readInt()];
		for (int i = 0; i < head.length; i++)
			head[i] = readString(in);
		// The properties come next in the stream because write puts them between the header and
		// the rows.
		properties.read(in);
		int n = in.readInt();
		// Rows are appended, so reading into a table that already has rows keeps them.
		for (int r = 0; r < n; r++) {
			TYPE[] row = new TYPE[in.readInt()];
			for (int c = 0; c < row.length; c++)
				row[c] = TypeUtil.read(in);
			rows.add(row);
		}
	}

	/** The rows, each as an array of plain values. */
	public Object toDataObject() {
		List<Object[]> out = new ArrayList<Object[]>(rows.size());
		for (TYPE[] row : rows) {
			Object[] o = new Object[row.length];
			// A null cell stays null instead of calling toDataObject on it.
			for (int c = 0; c < row.length; c++)
				o[c] = row[c] == null ? null : row[c].toDataObject();
			out.add(o);
		}
		return out;
	}
}
