/*
 * Shows Model persistence. The "hellow" key set after saving is lost because load replaces the
 * attributes with the saved file, and "hu" is then added and saved.
 */
package com.draredor.view.dao.json;

import java.io.IOException;

public class DBSample {
	public static void main(String[] args) {
		Model m = new Model("template");
		try {
			m.set("names", "keys");
			m.set("wow", "hello");
			m.save();
				
			m.set("hellow", "yellow");
			m.load();
			System.out.println(m.toString(2));
			
			m.set("hu", "ham");
			m.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
