package com.draredor.view.dao;

import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Model;

public interface TemplateDao {
    /**
     * Read by template key; readConfig and saveConfig handle a single config model shared by all.
     */
    public Model read(String key);

    public Model readConfig();
    public void saveModel(Model model);
    public void saveConfig(Model model);
    public Collection list();
    public void deleteModel(String id);
    public void setAutoBuildTime(String time);
    public void setAutoBuildDist(Model document);
}
