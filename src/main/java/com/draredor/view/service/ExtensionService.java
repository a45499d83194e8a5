package com.draredor.view.service;

import java.util.List;
import java.util.Map;

/**
 * Extensions are looked up by type and name, and properties by type and key.
 */
public interface ExtensionService {
	List<Map<String, Object>> getExtensionList(byte type);

	boolean addExtensionInfo(byte type, byte scope, String name, String url, String[] services);
	
	boolean removeExtensionInfo(byte type, String name);

	boolean existExtensionInfo(byte type, String name);

	List<Map<String, String>> getPropertyList(String type);

	boolean addPropertyInfo(String type, String key, String value);

	boolean removePropertyInfo(String type, String key);
}
