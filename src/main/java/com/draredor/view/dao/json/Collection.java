/*
 * Keeps an ordered list of JSON objects in a JSONArray and hands out each element as a Model that
 * wraps the same stored JSONObject, so edits made through a returned Model change the collection
 * in place. Lookups take a Finder predicate and scan from index 0. orderby and find build new,
 * unnamed collections that hold the same element objects. The row helpers and merge write computed
 * fields back into each element. Loading and saving come from DB, which passes the file text to
 * createObject and writes toString output.
 */
package com.draredor.view.dao.json;

import com.draredor.view.LogUtil;
import com.draredor.view.util.JSONArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection extends DB {
	protected JSONArray attributes = new JSONArray();
	
	@Override
	public void createObject(String json) {
		try {
			if("".equals(json)) {
				json = "[]";
			}
			attributes = new JSONArray(json);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
	}
	
	public String getJson() {
		try {
			return attributes.toString(2);
		} catch (JSONException e) {
			LogUtil.warn(e);
			return "";
		}
	}
	
	public Collection() {
	}
	
	public Collection(String db) {
		super(db);
	}
	
	/**
	 * Returns null for an index past the end or a non-object element. Otherwise the Model shares
	 * the stored JSONObject, which is how the row helpers update elements just by calling set on
	 * it.
	 */
	public Model get(int i) {
		JSONObject o = null;
		o = attributes.optJSONObject(i);
		if(o == null) {
			return null;
		} else {
			return new Model().set(o);
		}
	}
	
	/**
	 * Stores t's own JSONObject, so later changes to t show up in the collection.
	 */
	public void set(int i, Model t) {
		try {
			attributes.put(i, t.toJSONObject());
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
	}
	
	/**
	 * Reads the element before the array is rebuilt without it, so the returned Model still holds
	 * the removed object.
	 */
	public Model remove(int i) {
		Model m = new Model();
		m.set(attributes.optJSONObject(i));
		attributes = JSONArrayUtil.remove(attributes, i);
		return m;
	}
	
	/**
	 * Returns how many elements matched. With ids [1,2,2,3] and a finder for 2, index 1 is removed
	 * and i steps back, so the second 2, now at index 1, is also checked, and the result is 2.
	 */
	public int remove(Finder finder) {
		int affectedRows = 0;
		int len = count();
		Model m;
		for(int i = 0; i < len; i++) {
			m = get(i);
			if(finder.check(m) == true) {
				remove(i);
				affectedRows++;
				// the following elements shift down by one
				i--;
				len--;
			}
		}
		return affectedRows;
	}
	
	public void add(Model t) {
		attributes.put(t.toJSONObject());
	}
	
	public List<Model> toList() {
		ArrayList<Model> list = new ArrayList<Model>();
		int len = attributes.length();
		for(int i = 0; i < len; i++) {
			list.add(get(i));
		}
		return list;
	}

	/**
	 * Sorts a list view and copies it into a fresh collection with an empty db name, so the result
	 * needs setDB before save. The source order is unchanged, though both collections hold the
	 * same element objects.
	 */
	public Collection orderby(Comparator<Model> comp) {
		List<Model> list = toList();
		Collections.sort(list, comp);
		
		Collection c = new Collection();
		for(Model m : list) {
			c.add(m);
		}
		return c;
	}
	
	public Collection find(Finder f) {
		Collection c = new Collection();
		int len = attributes.length();
		Model m;
		for(int i = 0; i < len; i++) {
			m = get(i);
			if(f.check(m) == true) {
				c.add(m);
			}
		}
		return c;
	}
	
	/**
	 * Returns -1 when nothing matches, including on an empty collection.
	 */
	public int index(Finder finder) {
		int len = count();
		Model m;
		for(int i = 0; i < len; i++) {
			m = get(i);
			if(finder.check(m) == true) {
				return i;
			}
		}
		return -1;
	}
	
	public Model findOne(Finder finder) {
		int len = count();
		Model m;
		for(int i = 0; i < len; i++) {
			m = get(i);
			if(finder.check(m) == true) {
				return m;
			}
		}
		return null;
	}
	
	public Model first() {
		return get(0);
	}
	
	/**
	 * On an empty collection this asks for index -1, which get answers with null.
	 */
	public Model last() {
		return get(count() - 1);
	}
	
	/**
	 * Reads each field through Model.l, so values are read as longs and missing or non-numeric
	 * ones count as 0.
	 */
	public long sum(String field) {
		long total = 0;
		for(Model m : toList()) {
			total += m.l(field);
		}
		return total;
	}
	
	public int count() {
		return attributes.length();
	}
	
	public double avg(String field) {
		return (double) sum(field) / count();
	}
	
	/**
	 * DB.save also calls this, so saved files hold the array indented by two spaces.
	 */
	public String toString() {
		return toString(2);
	}
	
	public String toString(int i) {
		try {
			return attributes.toString(i);
		} catch (JSONException e) {
			LogUtil.warn(e);
			return "";
		}
	}
	
	
	/**
	 * Copies field from row i of result into this collection's row i under the key oid_field; for
	 * oid 7 and field "avg" the key is "7_avg". A row that is not an object here is created and
	 * put at index i, and JSONArray pads with nulls when i lies beyond the current end.
	 */
	public void merge(Collection result, int oid, String field) {
		int cnt = result.count();
		try {
			for(int i = 0; i < cnt; i++) {
				double value = result.get(i).d(field);
				String key = ""+oid+"_"+field;
				Model m = get(i);
				if(m == null) {
					m = new Model();
					m.set(key, value);
					attributes.put(i, m.toJSONObject());
				} else {
					m.set(key, value);
				}
			}
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
	}

	/**
	 * Returns the live array, so changes to it change this collection.
	 */
	public JSONArray toJSON() {
		return attributes;
	}
	
	/**
	 * The one-argument forms store the result under likeField itself.
	 */
	public void rowSum(String likeField) {
		rowSum(likeField, likeField);
	}
	
	public void rowAvg(String likeField) {
		rowAvg(likeField, likeField);
	}
	
	public void rowMax(String likeField) {
		rowMax(likeField, likeField);
	}
	
	public void rowMin(String likeField) {
		rowMin(likeField, likeField);
	}
	
	/**
	 * For each row, adds the values of every key whose name contains likeField and stores the
	 * total under fieldName. With "1_avg"=2, "2_avg"=3 and likeField "avg", fieldName gets 5.
	 */
	public void rowSum(String likeField, String fieldName) {
		int cnt = count();
		for(int i = 0; i < cnt; i++) {
			Model m = get(i);
			String keys[] = m.keys();
			double total = 0;
			for(String key : keys) {
				if(key.indexOf(likeField) > -1) {
					total += m.d(key);
				}
			}
			m.set(fieldName, total);
		}
	}
	
	/**
	 * Matches keys as rowSum does, then divides the total by the number of matching keys.
	 */
	public void rowAvg(String likeField, String fieldName) {
		int cnt = count();
		for(int i = 0; i < cnt; i++) {
			Model m = get(i);
			String keys[] = m.keys();
			double total = 0;
			int totalCount = 0;
			for(String key : keys) {
				if(key.indexOf(likeField) > -1) {
					total += m.d(key);
					totalCount++;
				}
			}
			m.set(fieldName, total / totalCount);
		}
	}
	
	public void rowMin(String likeField, String fieldName) {
		int cnt = count();
		for(int i = 0; i < cnt; i++) {
			Model m = get(i);
			String keys[] = m.keys();
			// A row with no matching key keeps this start value.
			double min = 9.9999999E7;
			boolean found = false;
			for(String key : keys) {
				if(key.indexOf(likeField) > -1 && (!found || m.d(key) < min)) {
					min = m.d(key);
					found = true;
				}
			}
			m.set(fieldName, min);
		}
	}
	
	/**
	 * Keeps the largest value among keys containing likeField, starting from -99999, so a row with
	 * no matching key stores that start value.
	 */
	public void rowMax(String likeField, String fieldName) {
		int cnt = count();
		for(int i = 0; i < cnt; i++) {
			Model m = get(i);
			String keys[] = m.keys();
			double max = -99999;
			for(String key : keys) {
				if(key.indexOf(likeField) > -1 && m.d(key) > max) {
					max = m.d(key);
				}
			}
			m.set(fieldName, max);
		}
	}
	
}
