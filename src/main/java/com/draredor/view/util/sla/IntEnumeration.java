/*
 * Iterator over primitive ints: call hasMoreInt before each nextInt.
 */
package com.draredor.view.util.sla;

public interface IntEnumeration {
	boolean hasMoreInt();
	int nextInt();
}
