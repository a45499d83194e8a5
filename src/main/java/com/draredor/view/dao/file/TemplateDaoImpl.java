/*
 * Stores template documents as file-backed Model objects, alongside a shared summary Collection
 * ("template.list") and a single config Model ("template"). Saving a document first inserts or
 * replaces a trimmed copy in the summary list, matched by its "key" field, then writes the list
 * and the full document. Deleting removes the list entry and the document's own store. A
 * FileNotFoundException on load is logged as a warning, and the in-memory object is returned
 * instead. Both fields are shared by every caller of this bean, so reads return the same instances
 * that later saves write.
 */
package com.draredor.view.dao.file;

import com.draredor.view.LogUtil;
import com.draredor.view.dao.TemplateDao;
import com.draredor.view.dao.json.Collection;
import com.draredor.view.dao.json.Finder;
import com.draredor.view.dao.json.Model;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.springframework.stereotype.Repository;

@Repository
public class TemplateDaoImpl implements TemplateDao {

	/**
	 * Config held for the bean's lifetime: readConfig reloads it, while saveConfig and
	 * setAutoBuildTime change it and write it back.
	 */
	private final Model templateConfig = new Model("template");
	/**
	 * One summary entry per template key, each holding only the fields copied by getListModel.
	 */
	private final Collection templateList = new Collection("template.list");
	
	@Override
	public Model read(String key) {
		Model m = new Model(key);
		try {
			m.load();
		} catch (FileNotFoundException e) {
			LogUtil.warn(e);
		}
		return m;
	}
	
	@Override
	public Model readConfig() {
		try {
			templateConfig.load();
		} catch (FileNotFoundException e) {
			LogUtil.warn(e);
		}
		return templateConfig;
	}
	
	@Override
	public void saveModel(final Model document) {
		// The list is not reloaded here, so matching uses its current in-memory contents; a match
		// is overwritten in place, otherwise a new entry is appended.
		Model m = templateList.findOne(new Finder() {
			@Override
			public boolean check(Model m) {
				return m.s("key").equals(document.s("key"));
			}
		});
		if (m == null) {
			templateList.add(getListModel(document));
		} else {
			m.set(getListModel(document));
		}
		save(document);
	}
	/**
	 * Whitelist of fields copied into the summary entry, so the list carries no document body.
	 */
	private Model getListModel(Model document) {
		return document.clone(new String[] {
   			"buildDist", "buildTime", "lastBuildDocumentKey", "directoryKey",
   			"groupId", "key", "label", "lastBuildTime", "lastAutoBuildTime",
   			"time", "title", "updateTime", "writerId"});
	}
	public void save(Model m) {
		try {
			// The list is written before the document; setDB names the document's store by its own
			// key, which is what read(key) and deleteModel open.
			templateList.save();
			m.setDB(m.s("key"));
			m.save();
		} catch (IOException e) {
			LogUtil.warn(e);
		}
	}
	
	@Override
	public void saveConfig(Model config) {
		templateConfig.set(config);
		try {
			templateConfig.save();
		} catch (IOException e) {
			LogUtil.warn(e);
		}
	}
	
	@Override
	public Collection list() {
		try {
			templateList.load();
		} catch (FileNotFoundException e) {
			LogUtil.warn(e);
		}
		return templateList;
	}
	
	
	@Override
	public void deleteModel(final String key) {
		try {
			templateList.load();
			int count = templateList.remove(new Finder() {
				@Override
				public boolean check(Model m) {
					if (m == null) {
						return false;
					}
					return m.s("key").equals(key);
				}
			});
			// The list is written only when an entry was removed, but the document store is
			// deleted either way.
			if (count > 0) {
				templateList.save();
			}
			new Model(key).delete();
		} catch (IOException e) {
			LogUtil.warn(e);
		}
	}

	@Override
	public void setAutoBuildTime(String buildTime) {
		templateConfig.set("buildTime", buildTime);
		try {
			templateConfig.save();
		} catch (IOException e) {
			LogUtil.warn(e);
		}
	}

	@Override
	public void setAutoBuildDist(final Model document) {
		Model data = templateList.findOne(new Finder() {
			@Override
			public boolean check(Model m) {
				return m.s("key").equals(document.s("key"));
			}
		});
		// This changes the summary entry in memory only; save(template) below writes templateList
		// to disk.
		data.set(document);
		Model template = read(document.s("key"));
		// Merging into the freshly loaded full document keeps any fields that `document` lacks.
		template.set(document);
		save(template);
	}

}
