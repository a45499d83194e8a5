/*
 * Base for JSON-backed objects stored one per file, with the db name choosing the file. path
 * builds the file location, save writes toString output as UTF-8, and load reads the file and
 * hands its text to the subclass's createObject. When the file is missing, load saves first, so a
 * new store starts with the object's current contents.
 */
package com.draredor.view.dao.json;

import com.draredor.data.db.DBConf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class DB {
	protected String db;
	
	public DB() {
		db = "";
	}
	
	public DB(String db) {
		setDB(db);
	}
	
	public void setDB(String db){
		this.db = db;
	}
	
	/**
	 * With db "template.list" the file is <base>/json/template.list.json. The base is
	 * DBConf.db_path, or this class's resource directory when that is null.
	 */
	public String path() {
		String db_path = DBConf.db_path;
		if(db_path == null) {
			db_path = DB.class.getResource(".").getPath();
		}
		return db_path + "/json/" + db + ".json";
	}
	
	public void delete() throws IOException {
		File file = new File(path());
		if(file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Creates any missing parent directories, then overwrites the whole file.
	 */
	public void save() throws IOException {
		String content = toString();
		File file = new File(path());
		if(file.exists() == false) {
			File parent = new File(file.getParent());
			parent.mkdirs();
			file.createNewFile();
		}
		
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(file.getPath()), "UTF8"));
		
		try {
			out.write(content);
		} finally {
			out.close();
		}
		out = null;
	}
	
	public void load() throws FileNotFoundException {
		String content = "";
		try {
			File file = new File(path());
			if(file.exists() == false) {
				save();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path()), "UTF8"));
			
			String str;
			StringBuffer sb = new StringBuffer();
			try {
				// Line breaks are added back as \r\n, which the JSON parser treats as whitespace.
				while((str = br.readLine()) != null){
					sb.append(str).append("\r\n");
				}
			} finally {
				br.close();
			}
			content = sb.toString();
			
			// Only reached when reading succeeded; after an IOException the object keeps its contents.
			createObject(content);
		} catch (IOException ioe) {
			return;
		}
	}
	
	
	/**
	 * Subclasses parse the file text into their own state here.
	 */
	abstract void createObject(String json);
	abstract public String getJson();
}
