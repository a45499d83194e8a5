package com.draredor.view.service;

import java.util.List;
import java.util.Map;

/**
 * Extensions are looked up by type and id, and properties by id and key.
 */
public interface ExtensionService {
	List<Map<String, Object>> getExtensionList(byte type);

	boolean addExtensionInfo(byte type, byte stype, String id, String path, String[] classes);
	
	boolean removeExtensionInfo(byte type, String id);

	boolean existExtensionInfo(byte type, String key);

	List<Map<String, String>> getPropertyList(String id);

	boolean addPropertyInfo(String id, String key, String value);

	boolean removePropertyInfo(String id, String key);
}
