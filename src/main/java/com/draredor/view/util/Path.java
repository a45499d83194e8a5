/*
 * Builds classpath strings and picks library and WAR files out of a repository directory.
 * getLibPath and getWarPath scan the directory's plain files and keep those accepted by ModFile.
 * They group the files by the lowercase name before the last '-', keep one file per group using
 * ModFile's checks, and return absolute paths sorted by group key.
 */
package com.draredor.view.util;

import java.io.File;
import java.util.Iterator;
import java.util.TreeMap;

public class Path {
	/**
	 * Joins the entries with ';', with no separator before the first; an empty array gives "".
	 */
	public static String mkClassPath(String []en){
		StringBuffer classpath = new StringBuffer();

		for(int i=0; i<en.length;i++){
			if(i>0)
				classpath.append(";");
			classpath.append(en[i]);
		}
		return classpath.toString();
	}


	/**
	 * Returns null when the repository path does not exist.
	 */
	public static String [] getLibPath(String repository){
		File f = new File(repository);
		if(!f.exists()) return null;
		TreeMap<String,ModFile> files = new TreeMap<String,ModFile>();
		File subfiles[] = f.listFiles();
		for(int i=0;i<subfiles.length;i++){
			if(subfiles[i].isDirectory()) continue;
			String name = subfiles[i].getName().toLowerCase();
			if(!ModFile.isJarOrZip(name)) continue;
			// For "Commons-IO-2.4.jar" the key is "commons-io"; a name with no '-' returns null.
			String fileprefilx=getFilePrefix(subfiles[i]);
			if(fileprefilx==null){
				// Files with no '-' are keyed by their full lowercase name and skip the format
				// check.
				files.put(name, new ModFile(subfiles[i]));
				continue;
			}

			ModFile old= files.get(fileprefilx);
			if(old==null){
				old= new ModFile(subfiles[i]);
				// A first file that fails isValidFormat is dropped, and the next file with that
				// prefix becomes the first candidate.
				if(old.isValidFormat())
					files.put(fileprefilx,old);
			}else{
				ModFile newFile= new ModFile(subfiles[i]);
				// The later file replaces the kept one unless the kept one isBiggerThan it, so
				// when neither is bigger the later file wins.
				if(!old.isBiggerThan(newFile))
					files.put(fileprefilx,newFile);
			}

		}
		// TreeMap iterates keys in ascending order, so the paths come out sorted by key.
		String []list = new String[files.size()];
		Iterator<String>itr = files.keySet().iterator();
		for(int i=0;itr.hasNext();i++){
			String pf = itr.next();
			ModFile mf=files.get(pf);
			list[i] = mf.getFile().getAbsolutePath();
		}
		return list;
	}

	/**
	 * Same selection as getLibPath, but only names accepted by ModFile.isWar are kept.
	 */
	public static String [] getWarPath(String repository){
		File f = new File(repository);
		if(!f.exists()) return null;
		TreeMap<String,ModFile> files = new TreeMap<String,ModFile>();
		File subfiles[] = f.listFiles();
		for(int i=0;i<subfiles.length;i++){
			if(subfiles[i].isDirectory()) continue;
			String name = subfiles[i].getName().toLowerCase();
			if(!ModFile.isWar(name)) continue;
			String fileprefilx=getFilePrefix(subfiles[i]);
			if(fileprefilx==null){
				files.put(name, new ModFile(subfiles[i]));
				continue;
			}

			ModFile old= files.get(fileprefilx);
			if(old==null){
				old= new ModFile(subfiles[i]);
				if(old.isValidFormat())
					files.put(fileprefilx,old);
			}else{
				ModFile newFile= new ModFile(subfiles[i]);
				if(!old.isBiggerThan(newFile))
					files.put(fileprefilx,newFile);
			}

		}
		String []list = new String[files.size()];
		Iterator<String>itr = files.keySet().iterator();
		for(int i=0;itr.hasNext();i++){
			String pf = itr.next();
			ModFile mf=files.get(pf);
			list[i] = mf.getFile().getAbsolutePath();
		}
		return list;
	}

	/**
	 * Lowercased name up to, but not including, the last '-'.
	 */
	private static String getFilePrefix(File f){
		String s = f.getName().toLowerCase();
		int k = s.lastIndexOf("-");
		if(k<0) return null;
		return s.substring(0, k);
	}
}
