/*
 * Wraps one JSONObject with chainable setters and typed getters that fall back to a default. A
 * Model can be stored alone through DB or serve as an element of Collection. set(JSONObject) and
 * modify share the given object, while set(Model) and the Model(Model) constructor copy keys into
 * this model's own object.
 */
package com.draredor.view.dao.json;

import com.draredor.view.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model extends DB {
	/**
	 * Replaced outright by createObject, set(JSONObject) and modify, after which holders of the
	 * old object no longer see this model's changes.
	 */
	protected JSONObject attributes;
	
	public Model(String db) {
		super(db);
		attributes = new JSONObject();
	}
	
	public Model(){
		attributes = new JSONObject();
	}
	
	/**
	 * Shares jsonObject rather than copying it.
	 */
	public Model(JSONObject jsonObject) {
		this();
		set(jsonObject);
	}
	
	public Model(Model document) {
		this();
		set(document);
	}
	
	public Object get(String key) {
		return attributes.opt(key);
	}
	
	/**
	 * When org.json rejects a put, such as for a null key or a non-finite double, the failure is
	 * logged and the model is returned unchanged.
	 */
	public Model set(String key, String value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}
	
	public Model set(String key, int value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}
	
	public Model set(String key, boolean value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}

	public Model set(String key, double value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}
	
	public Model set(String key, long value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}
	
	public Model set(String key, Object value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
		return this;
	}
	
	public Model m(String key) {
		return (Model)get(key);
	}
	
	public Collection c(String key) {
		return (Collection)get(key);
	}
	
	/**
	 * Typed getters return the supplied default, or "", 0, 0.0 or false, when the key is absent.
	 * They use org.json's opt conversions, so a numeric string such as "12" reads as 12 through i.
	 */
	public String s(String key) {
		return s(key, "");
	}
	
	public String s(String key, String opt) {
		return attributes.optString(key, opt);
	}
	
	public long l(String key) {
		return l(key, 0);
	}
	
	public long l(String key, long l) {
		return attributes.optLong(key, l);
	}
	
	public int i(String key) {
		return i(key, 0);
	}
	
	public int i(String key, int i) {
		return attributes.optInt(key, i);
	}
	
	public double d(String key) {
		return d(key, 0.0d);
	}
	
	public double d(String key, double o) {
		return attributes.optDouble(key, o);
	}
	
	public boolean b(String key) {
		return b(key, false);
	}
	
	public boolean b(String key, boolean b) {
		return attributes.optBoolean(key, b);
	}
	
	public Object remove(String key) {
		return attributes.remove(key);
	}
	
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
	
	@Override
	void createObject(String json) {
		try {
			if("".equals(json)) {
				json = "{}";
			}
			attributes = new JSONObject(json);
		} catch (JSONException e) {
			LogUtil.warn(e);
		}
	}

	public Model set(JSONObject o) {
		attributes = o;
		return this;
	}

	public JSONObject toJSONObject() {
		return attributes;
	}

	/**
	 * Returns null, not an empty array, when the object has no keys.
	 */
	public String[] keys() {
		return JSONObject.getNames(attributes);
	}

	/**
	 * Overwrites same-named keys with document's values. The values themselves are not copied, so
	 * nested objects and arrays are shared.
	 */
	public Model set(Model document) {
		String[] keys = document.keys();
		if(keys == null) {
			return this;
		}
		for(String key : keys) {
			set(key, document.get(key));
		}	
		return this;
	}
	
	/**
	 * Unlike set(Model), this drops every current key and shares document's object.
	 */
	public Model modify(Model document) {
		attributes = document.toJSONObject();
		return this;
	}
	
	public JSONObject object(String key) {
		return attributes.optJSONObject(key);
	}
	
	public JSONArray array(String key) {
		return attributes.optJSONArray(key);
	}
	
	/**
	 * Gives compact output, whereas toString indents by two.
	 */
	public String getJson() {
		return attributes.toString();
	}

	public Model clone(String[] strings) {
		// The new model holds only the listed keys. org.json 20090211 declares JSONException
		// (a name listed twice); like the setters, it is logged.
		try {
			return new Model(new JSONObject(attributes, strings));
		} catch (JSONException e) {
			LogUtil.warn(e);
			return new Model();
		}
	}
}
