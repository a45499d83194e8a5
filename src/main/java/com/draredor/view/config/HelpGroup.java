/*
 * Loads the help group file for an agent type from the classpath into named sections of sorted
 * entries, then flattens those sections into a map keyed by dotted numeric keys. get parses the
 * option*.group resource and caches the table for the last agent asked. toMap builds on get and
 * keeps its own cache keyed by agent. Both methods are synchronized because they share the single
 * cached table.
 */
package com.draredor.view.config;

import com.draredor.view.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jennifer.util.StringUtils;

/**
 * agent 종류별 help group 정보를 로딩하고 caching하는 클래스.
 */
public class HelpGroup{
	public static byte JAVA_AGENT = 1;
	public static byte NET_AGENT = 2;
	public static byte PHP_AGENT = 3;
	private static byte agent_cached;
	
	/**
	 * Holds the table for one agent only. Cache hits in get depend on table_agent, which only
	 * get sets; cache hits in toMap depend on agent_cached, which only toMap sets.
	 */
	private static TreeMap<String, Set<String>> cached;
	private static byte table_agent;
	private static Map<String, Object> toMap_cached;
	private static String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Any agent value other than NET_AGENT or PHP_AGENT reads option.group. A missing resource or
	 * a read error is logged, and the empty or partial table is still cached for that agent.
	 */
	public static synchronized Map<String, Set<String>> get(byte agent){
		if(cached != null && table_agent == agent){
			return cached;
		}
		
		TreeMap<String, Set<String>> table = new TreeMap<String, Set<String>>();
		try{
			StringBuilder sb = new StringBuilder("option");
			if(NET_AGENT == agent){
				sb.append(".net");
			}else if(PHP_AGENT == agent){
				sb.append(".php");
			}
			sb.append(".group");
			
			InputStream fin = Thread.currentThread().getContextClassLoader().getResourceAsStream(sb.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin, DEFAULT_ENCODING));
			String line = reader.readLine();
			
			String section = null;
			Set<String> mxset = null;
			while(line != null){
				String value = line.trim();
				if(value.length() > 0){
					// A header line names its section by dropping its first and last characters,
					// so "[name:1]" gives "name:1". A repeated header replaces the earlier set,
					// and lines before any header go into a "default" section.
					if(value.startsWith("[")){
						section = value.substring(1, value.length() - 1);
						
						mxset = new TreeSet<String>();
						
						table.put(section, mxset);
					}else{
						if(mxset == null){
							section = "default";
							
							mxset = new TreeSet<String>();
					
							table.put(section, mxset);
						}
						
						mxset.add(value);
					}
				}
				
				line = reader.readLine();
			}
			reader.close();
		}catch(Exception e){
			LogUtil.warn(e);
		}
		
		cached = table;
		table_agent = agent;
		
		return cached;
	}
	
	/**
	 * Each section name is split by StringUtils.cut on ':'. The second piece, normalized, becomes
	 * the key for the first piece. Each item is keyed by that piece plus its index in sorted
	 * order, and its value is the item's last '/' piece, a colon, and the whole item. A
	 * non-numeric second piece makes getStringKey throw, and nothing here catches it.
	 */
	public static synchronized Map<String, Object> toMap(byte agent){
		if(toMap_cached != null && agent_cached == agent){
			return toMap_cached;
		}
		
		Map<String, Set<String>> map = get(agent);
	
		String[] key = map.keySet().toArray(new String[0]);
		
		Map<String, Object> m = new TreeMap<String, Object>();
		
		for(String s : key){
			Set<String> item = map.get(s);
			
			String[] cut = StringUtils.cut(s, ":");
			m.put(getStringKey(cut[1]), cut[0]);
			
			if(item != null){
				String[] sub = item.toArray(new String[0]);
				for(int j=0;j<sub.length;j++){
					String[] subcut = StringUtils.cut(sub[j], "/");
					m.put(getStringKey(get(cut[1], ""+j)), subcut[subcut.length - 1] + ":" + sub[j]);
				}
			}
		}
		
		toMap_cached = m;
		agent_cached = agent;
		
		return toMap_cached;
	}
	
	// "." 로 구분된 각 숫자 항목을 정수 형식으로 다시 조합한다
	private static String getStringKey(String key){
		String result = "";
		
		String[] item = key.split("\\.");
		
		for(String k : item){
			result += "." + String.format("%d", Integer.parseInt(k));
		}
		
		return result.substring(1);
	}
	
	/**
	 * A null parent maps to "0" instead of a dotted key.
	 */
	protected static String get(String parent, String child){
		if(parent != null){
			return parent+"."+child;
		}else{
			return "0";
		}
	}
}
