/*
 * Holds one plug-in's metadata, entry page, menu placement and resources, set through setters and
 * add methods and read back by the view layer. Styles, thumbnails and i18n bytes are fetched by
 * substring match on their keys, while CSS and JS paths keep insertion order. setMainUrl also
 * derives menuName.
 */
package com.draredor.view.adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.version.JenniferVersionComparator;
import jennifer.version.JenniferVersionValidator;
import jennifer.version.VersionFromRunningJar;

/**
 * 
 * Plug-in 정보 관리
 * 
 */
public class JenniferPlugin {
	private String title;
	private String description;
	private String version;
	private String mainUrl;
	private String mainTpl;
	private String menuName;
	private String menuType;
	/**
	 * Stays -1 until setMenuIndex is called.
	 */
	private int menuIndex = -1;
	
	private Map<String, String> styles = new HashMap<String, String>();
	private Map<String, byte[]> thumbnails = new HashMap<String, byte[]>();
	private Map<String, byte[]> i18n = new HashMap<String, byte[]>();
	
	private List<String> cssList = new ArrayList<String>();
	private List<String> jsList = new ArrayList<String>();
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns null both for a missing version and for one JenniferVersionValidator rejects, so
	 * isSupported treats the two alike.
	 */
	public String getVersion() {
		if (version != null && JenniferVersionValidator.isValid(version)) {
			return version;
		} else {
			return null;
		}
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getMainUrl() {
		return mainUrl;
	}
	/**
	 * mainUrl must be non-null since it is split at once; "/plugin/sample" splits into three
	 * tokens and gives menuName "sample", while "sample" alone leaves menuName unchanged.
	 */
	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
		
		String[] tokens = mainUrl.split("/");
		if (tokens.length > 1) {
			menuName = tokens[tokens.length - 1];
		}
	}
	public String getMainTpl() {
		return mainTpl;
	}
	public void setMainTpl(String mainTpl) {
		this.mainTpl = mainTpl;
	}
	
	public void addStyle(String key, String value) {
		styles.put(key, value);
	}
	
	public void addThumbnail(String key, byte[] value) {
		thumbnails.put(key, value);
	}
	
	/**
	 * Returns the value of the first key containing the given text, or "" if none does; with
	 * several matches, HashMap iteration order decides.
	 */
	public String getStyle(String key) {
		String value = "";
		
		Iterator<String> iter = styles.keySet().iterator();
		while (iter.hasNext()) {
			String k = iter.next();
			if (k.contains(key)) {
				value = styles.get(k);
				break;
			}
		}
		
		return value;
	}
	
	/**
	 * Same substring lookup as getStyle, but null when nothing matches.
	 */
	public byte[] getThumbnail(String key) {
		byte[] value = null;
		
		Iterator<String> iter = thumbnails.keySet().iterator();
		while (iter.hasNext()) {
			String k = iter.next();
			if (k.contains(key)) {
				value = thumbnails.get(k);
				break;
			}
		}
		
		return value;
	}
	
	public void addCssFile(String css) {
		cssList.add(css);
	}
	
	public void addJsFile(String js) {
		jsList.add(js);
	}
	
	public List<String> getCssFiles() {
		return cssList;
	}
	
	public List<String> getJsFiles() {
		return jsList;
	}

	public void addI18n(String key, byte[] value) {
		i18n.put(key, value);
	}

	/**
	 * Substring lookup over i18n, null when nothing matches.
	 */
	public byte[] getI18n(String key) {
		byte[] value = null;
		
		Iterator<String> iter = i18n.keySet().iterator();
		while (iter.hasNext()) {
			String k = iter.next();
			if (k.contains(key)) {
				value = i18n.get(k);
				break;
			}
		}
		
		return value;
	}
	
	public String getMenuType() {
		return menuType;
	}
	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}
	
	public int getMenuIndex() {
		return menuIndex;
	}
	
	public void setMenuIndex(int menuIndex) {
		this.menuIndex = menuIndex;
	}
	
	public String getMenuName() {
		return menuName;
	}
	
	/**
	 * True once setMainTpl has received a non-null template.
	 */
	public boolean existPage() {
		if (mainTpl != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Fails only when both versions are known and the server's compares lower; a null or invalid
	 * version on either side counts as supported.
	 */
	public boolean isSupported() {
		String serverVersion = VersionFromRunningJar.getVersionNumberOrNull();
		String pluginVersion = getVersion();
		
		if (serverVersion != null && pluginVersion != null) {
			if (JenniferVersionComparator.compare(serverVersion, pluginVersion) >= 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
