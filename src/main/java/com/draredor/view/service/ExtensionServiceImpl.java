/*
 * Keeps extension records (adapters, plugins and logins) through ExtensionDao, and picks the DAO
 * call for each operation from a type byte compared against ExtensionTypeDef. Any other type goes
 * to Assertion.fail. existExtensionInfo checks a key in two ways: against the stored rows for that
 * type, and against the loaded objects in ExtensionLoader.extensionMap and AdapterLoader. The
 * property methods pass their arguments straight to the DAO.
 */
package com.draredor.view.service;

import com.draredor.view.AdapterLoader;
import com.draredor.view.ExtensionLoader;
import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.adapter.JenniferLogin;
import com.draredor.view.adapter.JenniferPlugin;
import com.draredor.view.dao.ExtensionDao;
import com.draredor.view.extension.Extension;
import com.draredor.view.extension.def.ExtensionTypeDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jennifer.util.Assertion;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExtensionServiceImpl implements ExtensionService {
	
	@Autowired
	private ExtensionDao extDao;
	
	// extension types: 1 = adapter, 2 = plugin, 3 = login
	@Override
	public List<Map<String, Object>> getExtensionList(byte type) {
		// Rows are gathered into a new list, so the caller gets a list that is not the DAO's own
		// list object.
		List<Map<String, Object>> result = new ArrayList<>();
		
		switch (type) {
		case ExtensionTypeDef.ADAPTER:
			result.addAll(this.extDao.getAdapters());
			break;
			
		case ExtensionTypeDef.PLUGIN:
			List<Map<String, Object>> plugins = this.extDao.getPlugins();
			for (Map<String, Object> row : plugins) {
				// Each plugin row gets an empty "classes" array. The DAO's row maps are changed in
				// place.
				row.put("classes", new String[0]);
			}
			result.addAll(plugins);
			break;

		case ExtensionTypeDef.LOGIN:
			List<Map<String, Object>> logins = this.extDao.getLogins();
			for (Map<String, Object> row : logins) {
				// Each login row is marked with type -1, and its single "class" column becomes a
				// one-element array. For example, a row with class "a.B" gets classes ["a.B"].
				row.put("type", (byte)-1);
				row.put("classes", new String[] { (String)row.get("class") } );
			}
			result.addAll(logins);
			break;

		default:
			Assertion.fail("Unknown extension type");
			break;
		}
		return result;
	}

	@Override
	public boolean addExtensionInfo(byte type, byte stype, String id, String path, String[] classes) {
		switch (type) {
		case ExtensionTypeDef.ADAPTER:
			this.extDao.saveAdapter(id, stype, path, classes, (byte) 0);
			break;
	
		case ExtensionTypeDef.PLUGIN:
			this.extDao.savePlugin(id, stype, path, (byte) 0);
			break;
	
		case ExtensionTypeDef.LOGIN:
			this.extDao.saveLogin(id, path, classes[0], (byte) 0);
			break;
	
		default:
			Assertion.fail("Unknown extension type");
			break;
		}
		return true;
	}

	@Override
	public boolean removeExtensionInfo(byte type, String id) {
		switch (type) {
		case ExtensionTypeDef.ADAPTER:
			this.extDao.removeAdapter(id);
			break;
	
		case ExtensionTypeDef.PLUGIN:
			this.extDao.removePlugin(id);
			break;
	
		case ExtensionTypeDef.LOGIN:
			this.extDao.removeLogin(id);
			break;
	
		default:
			Assertion.fail("Unknown extension type");
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean existExtensionInfo(byte type, String key) {
		if (type == ExtensionTypeDef.PLUGIN) {
			JenniferPlugin plugin = AdapterLoader.getPlugin(key);
			if (plugin != null) {
				return true;
			}
			//find with main url
			List<Map<String,Object>> pluginInfo = this.getExtensionList(type);
			for (Map<String,Object> info : pluginInfo) {
				String targetId = (String)info.get("id");
				if (ExtensionLoader.extensionMap.containsKey(targetId)) {
					Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
					// Only the first loaded class of a plugin is checked.
					JenniferPlugin targetPlugin = (JenniferPlugin)targetExtension.classes[0];
					if (key.startsWith(targetPlugin.getMainUrl())) {
						return true;
					}
				}
			}
		} else if (type == ExtensionTypeDef.ADAPTER) {
			List<Map<String,Object>> adapterInfo = this.getExtensionList(type);
			for (Map<String,Object> info : adapterInfo) {
				String targetId = (String)info.get("id");
				if (ExtensionLoader.extensionMap.containsKey(targetId)) {
					Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
					for (int i = 0; i < targetExtension.classes.length; i++) {
						JenniferAdapter targetAdapter = (JenniferAdapter)targetExtension.classes[i];
						if (key.equals(targetAdapter.getClass().getName())) {
							return true;
						}
					}
				}
			}
		} else if (type == ExtensionTypeDef.LOGIN) {
			List<Map<String,Object>> loginInfo = this.getExtensionList(type);
			for (Map<String,Object> info : loginInfo) {
				String targetId = (String)info.get("id");
				if (ExtensionLoader.extensionMap.containsKey(targetId)) {
					Extension targetExtension = ExtensionLoader.extensionMap.get(targetId);
					JenniferLogin targetLogin = (JenniferLogin)targetExtension.classes[0];
					if (key.equals(targetLogin.getClass().getName())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public List<Map<String,String>> getPropertyList(String id) {
		return this.extDao.getProperties(id);
	}

	@Override
	public boolean addPropertyInfo(String id, String key, String value) {
		this.extDao.saveProperty(id, key, value);
		return true;
	}

	@Override
	public boolean removePropertyInfo(String id, String key) {
		this.extDao.removeProperty(id, key);
		return true;
	}
}
