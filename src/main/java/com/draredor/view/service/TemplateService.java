package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Model;

import org.json.JSONObject;

/**
 * Only buildStart, makeSampleImage and manualBuildStart declare DataServerException. The other
 * methods declare no checked exceptions.
 */
public interface TemplateService {

	void delete(String template);

	Collection list(String path);

	void setAutoBuildTime(String time);

	Model readConfig();

	void buildStart(String template, String dist) throws DataServerException;

	void buildRun();

	Model read(String target);

	void save(Model model);

	void setAutoBuildDist(Model model);

	String makeSampleImage(JSONObject json) throws DataServerException;

	void manualBuildStart(String assign, String template, long[] timesArr, String dist) throws DataServerException;

}
