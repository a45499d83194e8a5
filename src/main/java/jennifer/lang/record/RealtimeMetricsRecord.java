package jennifer.lang.record;

import jennifer.lang.TYPE;

/** Realtime values keyed by oid, kept as a chain of entries in the order they were added. */
public class RealtimeMetricsRecord implements IRecord {
	private Entry first, last;

	public Entry getFirst() {
		return first;
	}

	public void add(int key, TYPE value) {
		Entry e = new Entry(key, value);
		if (first == null)
			first = e;
		else
			last.next = e;
		last = e;
	}

	public static class Entry {
		private final int key;
		private final TYPE value;
		private Entry next;

		Entry(int key, TYPE value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
			return key;
		}

		public TYPE getValue() {
			return value;
		}

		public Entry getNext() {
			return next;
		}
	}
}
