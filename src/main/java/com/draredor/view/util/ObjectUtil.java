/*
 * Fills a new instance of a class from JSON text, setting each declared field whose name equals a
 * top-level JSON name.
 */
package com.draredor.view.util;

import com.draredor.view.domain.User;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ObjectUtil {
	
	@SuppressWarnings({ "rawtypes"})
	public static Object jsonToObject(String data, Class klass) throws Exception {
		// The class needs a no-argument constructor that newInstance can reach.
		Object instance = klass.newInstance();
		JSONObject json = new JSONObject(data);
		// getNames gives null for an empty object, which the loop treats as zero names.
		String[] names = JSONObject.getNames(json);
		Field[] fields = klass.getDeclaredFields();
		
		for(int i=0; i<fields.length; i++){
			Field field = fields[i];
			
			for(int j=0, count = (names == null ? 0 : names.length); names != null && j<count; j++){
				if(field.getName().equals(names[j])){
					field.setAccessible(true);
					if(field.getType().getName().equals("int")){
						// An int field needs an Integer JSON value, or the cast throws
						// ClassCastException; other fields get the raw JSON value, so a type
						// mismatch makes set throw.
						field.setInt(instance, (Integer)json.get(names[j]));
					} else {
						field.set(instance, json.get(names[j]));
					}
				}
			}
		}
		
		return instance;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(jsonToObject("{ userId:\"test\" }", User.class));
		System.out.println(((User)jsonToObject("{ userId:\"test\" }", User.class)).getId());
		System.out.println(((User)jsonToObject("{ userId:\"test\", passwd:\"1234\" }", User.class)).getPassword());
	}
}
