/*
 * A singly linked list that only appends. It keeps head and tail pointers, and add, getHead and
 * clear are synchronized. Callers walk the list from getHead through Entry.next without holding
 * the lock.
 */
package com.draredor.view.util.sla;

public final class ObjLinkedList {

	public final static class Entry {
		public Object value = null;
		public Entry next = null;
	}
	
	Entry head = null;
	Entry tail = null;
	
	public final synchronized void add(Object o) {
		Entry e = new Entry();
		e.value = o;
		
		if (head == null) {
			tail = e;
			head = e;
		} else {
			tail.next = e;
			tail = e;
		}
	}
	
	public final synchronized Entry getHead() {
		return head;
	}
	
	public final synchronized void clear() {
		Entry e = head;
		while(e != null) {
			Entry k = e;
			// Unlinks each entry and nulls its value while walking forward, leaving head null at
			// the end.
			head = e = e.next;
			k.next = null;
			k.value = null;
		}
	}
}
