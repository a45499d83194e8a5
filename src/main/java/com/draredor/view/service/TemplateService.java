/*
 * Declares template operations: delete, list and read by key or group, save, configuration and
 * auto-build settings, starting a build for a document and directory (also with given times and a
 * language), and rendering a sample image from JSON.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Model;

import org.json.JSONObject;

public interface TemplateService {

	void delete(String key);

	Collection list(String groupId);

	/** Whether list(groupId) shows the template of this key. */
	boolean isListed(String key, String groupId);

	void setAutoBuildTime(String time);

	Model readConfig();

	void buildStart(String documentKey, String directoryKey) throws DataServerException;

	void buildRun();

	Model read(String key);

	void save(Model model);

	void setAutoBuildDist(Model model);

	String makeSampleImage(JSONObject json) throws DataServerException;

	void manualBuildStart(String documentKey, String directoryKey, long[] manualBuildTime, String language) throws DataServerException;

}
