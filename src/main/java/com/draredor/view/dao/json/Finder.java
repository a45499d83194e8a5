/*
 * Predicate that Collection's find, findOne, index and remove(Finder) call on each element.
 */
package com.draredor.view.dao.json;

public interface Finder {
	public boolean check(Model m);
}
