/*
 * Demonstrates Collection by storing ten models and saving them. It then saves a copy sorted by id
 * in descending order under another name and prints only the elements with ids 1 to 4.
 */
package com.draredor.view.dao.json;

import java.util.Comparator;

public class DBCollectionSample {
	public static void main(String[] args) throws Exception {
		Collection c = new Collection("template.list");
		for(int i = 0; i < 10; i++) {
			Model m = new Model();
			m.set("id", i);
			m.set("name", i + " names");
			m.set("field", "xxx(" + i + ")");
			c.add(m);
		}
		c.save();
		
		Collection orderby = c.orderby(new Comparator() {
			@Override
			public int compare(Object m1, Object m2) {
				// Never returns 0, which is enough here because the ids are distinct. The printed
				// rows come out as ids 4, 3, 2, 1.
				return ((Model)m1).i("id") > ((Model)m2).i("id") ? -1 : 1;
			}
		});
		orderby.setDB("orderby_list");
		orderby.save();

		orderby = orderby.find(new Finder() {
			@Override
			public boolean check(Model m) {
				switch(m.i("id")) {
					case 1:
					case 2:
					case 3:
					case 4:
						return true;
				}
				return false;
			}
		});
		System.out.println(orderby.toString());
	}
}
