/*
 * Loads extension jars at runtime, builds adapter, login or plugin objects from them and keeps
 * them in two static registries that the lookup methods read. Each add method first skips a path
 * that is already registered. It then appends the jar to the class loader picked by contextLoader
 * and creates instances through that same loader, so classes in the jar can be found. A registered
 * jar becomes an Extension with a main type, a sub type and its objects, and is appended to
 * extensions and, under its id, to extensionMap. The getters scan extensions in registration order
 * and filter by main and sub type.
 */
package com.draredor.view;

import com.draredor.view.adapter.JenniferAdapter;
import com.draredor.view.adapter.JenniferLogin;
import com.draredor.view.adapter.JenniferPlugin;
import com.draredor.view.extension.Extension;
import com.draredor.view.extension.def.ExtensionTypeDef;
import com.draredor.view.extension.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ExtensionLoader {
	/**
	 * Registration order matters: getPlugin and getLogin return the first match found here.
	 */
	public static final List<Extension> extensions = new ArrayList<Extension>();
	/**
	 * Holds the first Extension registered under each non-null id; a later registration with the
	 * same id is kept only in extensions.
	 */
	public static final Map<String, Extension> extensionMap = new HashMap<String, Extension>();
	
    /** Since Java 9 the application class loader is no URLClassLoader: the jars then go to one of their own over it. */
    private static final URLClassLoader JAR_LOADER = new URLClassLoader(new URL[0], ExtensionLoader.class.getClassLoader()) {};

    /**
     * Uses the thread's context loader when it is a URLClassLoader and JAR_LOADER otherwise, so
     * adding jars and loading classes must happen on threads that resolve to the same loader.
     */
    private static URLClassLoader contextLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader instanceof URLClassLoader ? (URLClassLoader) loader : JAR_LOADER;
    }

    private static void addFile(String s) throws IOException {
        File f = new File(s);
        addFile(f);
    }

    private static void addFile(File f) throws IOException {
        addURL(f.toURI().toURL());
    }

    /**
     * URLClassLoader.addURL is protected, so it is opened by reflection and invoked on the chosen
     * loader; any failure is logged and rethrown as an IOException for the add methods to catch.
     */
    private static void addURL(URL u) throws IOException {

    	URLClassLoader sysloader = contextLoader();
		Class<?> sysclass = URLClassLoader.class;

        try {
            Method method = sysclass.getDeclaredMethod("addURL", new Class[]{URL.class});
            method.setAccessible(true);
            method.invoke(sysloader, u);
        } catch (Throwable t) {
        	LogUtil.error(t);
            throw new IOException("Error, could not add URL to SystemClassLoader");
        }
    }
    
    /**
     * Reads the ucp field declared on the direct superclass of the loader's class, which is
     * URLClassLoader itself for the anonymous JAR_LOADER, and calls its getLoader(URL) by
     * reflection; reflective failures are logged and give null.
     */
    private static Object getLoader(URLClassLoader loader, URL url) {
    	Class superLoader = loader.getClass().getSuperclass();
    	try {
			Field ucpField = superLoader.getDeclaredField("ucp");
			ucpField.setAccessible(true);
			Object ucp = ucpField.get(loader);
			Method getLoaderMethod = ucp.getClass().getDeclaredMethod("getLoader", new Class[]{URL.class});
			getLoaderMethod.setAccessible(true);
			return getLoaderMethod.invoke(ucp, url);
		} catch (NoSuchFieldException e) {
			LogUtil.error(e);
		} catch (IllegalAccessException e) {
			LogUtil.error(e);
		} catch (NoSuchMethodException e) {
			LogUtil.error(e);
		} catch (InvocationTargetException e) {
			LogUtil.error(e);
		}
    	return null;
    }
    
    public static Object getLoader(URL u) {
    	URLClassLoader sysloader = contextLoader();
    	return getLoader(sysloader, u);
    }
    
    public static Object getLoader(String path) {
    	try {
			URL u = new File(path).toURI().toURL();
			return getLoader(u);
		} catch (MalformedURLException e) {
			LogUtil.error(e);
		}
    	return null;
    }
    
    /**
     * Compares exact path strings, so one jar named by two different paths counts as two jars.
     */
    public static boolean existJarPath(String path) {
		for (Extension ext : extensions) {
			if (ext.path.equals(path))
				return true;
		}
		return false;
	}
	
	/**
	 * Requires a .jar suffix and an existing file.
	 */
	public static boolean validJarPath(String path) {
		if (path.endsWith(".jar") && new File(path).exists())
			return true;
		return false;
	}
    
	/**
	 * Each name in classes is instantiated from the jar in order. If an exception escapes after
	 * addFile, the jar stays on the loader but nothing is registered, so a later call with the
	 * same path tries again.
	 */
	public static void addAdapterJar(String id, byte type, String path, String[] classes) {
		if (!existJarPath(path)) {
			try {
				addFile(path);
				List<JenniferAdapter> adapters = new ArrayList<JenniferAdapter>();
				for (String cls : classes) {
					adapters.add(createAdapterInstance(cls));
				}
				// main type 1: adapter
				Extension ext = new Extension(ExtensionTypeDef.ADAPTER
						, type
						, path
						, adapters.toArray(new JenniferAdapter[adapters.size()])
					);
				extensions.add(ext);
				if (id != null && extensionMap.containsKey(id) == false)
					extensionMap.put(id, ext);
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	}
	
	/**
	 * The class needs a public no-argument constructor; any reflective failure is logged and null
	 * is returned.
	 */
	private static JenniferAdapter createAdapterInstance(String className) {
		JenniferAdapter adapter = null;
		try {
			Constructor<?> cs = contextLoader().
					loadClass(className).getConstructor();
			adapter = (JenniferAdapter)cs.newInstance();
		} catch (SecurityException e) {
			LogUtil.error(e);
		} catch (NoSuchMethodException e) {
			LogUtil.error(e);
		} catch (ClassNotFoundException e) {
			LogUtil.error(e);
		} catch (IllegalArgumentException e) {
			LogUtil.error(e);
		} catch (InstantiationException e) {
			LogUtil.error(e);
		} catch (IllegalAccessException e) {
			LogUtil.error(e);
		} catch (InvocationTargetException e) {
			LogUtil.error(e);
		}
		return adapter;
	}
	
	/**
	 * Registers exactly one login object with sub type -1; getLogin reads it back.
	 */
	public static void addLoginJar(String id, String path, String clazz) {
		if (!existJarPath(path)) {
			try {
				addFile(path);
				List<JenniferLogin> logins = new ArrayList<JenniferLogin>();
				logins.add(createLoginInstance(clazz));
				// main type 3: login
				Extension ext = new Extension(ExtensionTypeDef.LOGIN
						, (byte)-1
						, path
						, logins.toArray(new JenniferLogin[logins.size()])
					);
				extensions.add(ext);
				if (id != null && extensionMap.containsKey(id) == false)
					extensionMap.put(id, ext);
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
	}
	
	private static JenniferLogin createLoginInstance(String className) {
		JenniferLogin adapter = null;
		try {
			Constructor<?> cs = contextLoader().
					loadClass(className).getConstructor();
			adapter = (JenniferLogin)cs.newInstance();
		} catch (SecurityException e) {
			LogUtil.error(e);
		} catch (NoSuchMethodException e) {
			LogUtil.error(e);
		} catch (ClassNotFoundException e) {
			LogUtil.error(e);
		} catch (IllegalArgumentException e) {
			LogUtil.error(e);
		} catch (InstantiationException e) {
			LogUtil.error(e);
		} catch (IllegalAccessException e) {
			LogUtil.error(e);
		} catch (InvocationTargetException e) {
			LogUtil.error(e);
		}
		return adapter;
	}
	
	/**
	 * The plugin is registered only when isSupported returns true; otherwise the jar stays on the
	 * loader and only an error is logged.
	 */
	public static void addPluginJar(String id, byte type, String path) {
		if (!existJarPath(path)) {
			try {
				URL u = new File(path).toURI().toURL();
				addURL(u);
				JenniferPlugin plugin = createJenniferPlugin(u);
				if (plugin != null){
					if (plugin.isSupported()) {
						// main type 2: plugin
						Extension ext = new Extension(ExtensionTypeDef.PLUGIN
								, type
								, path
								, new Object[]{plugin}
							);
						extensions.add(ext);
						if (id != null && extensionMap.containsKey(id) == false)
							extensionMap.put(id, ext);
					} else {
						LogUtil.error("Failed to load plugin due to low server version. ("+ path + ")");
					}
				}
			} catch (Exception e) {
				LogUtil.error(e);
			} 
		}
	}
	
	/**
	 * Reads package.json from inside the jar and fills a new plugin from it; when that file is
	 * missing, the plugin comes back with nothing set. A JSONException at any step stops reading
	 * the rest but keeps the fields already set, so a partly filled plugin can be returned.
	 */
	public static JenniferPlugin createJenniferPlugin(URL u) {
		JenniferPlugin plugin = new JenniferPlugin();
		byte[] datas = ResourceUtil.getBytes(u.getPath(), "package.json");
		if (datas != null) {
			try {
				JSONObject info = new JSONObject(new String(datas));
				String title = info.getString("title");
				String description = info.getString("description");
				String version = info.getString("version");
				String mainUrl = info.getString("mainUrl");
				if (title != null && description != null && version != null && mainUrl != null) {
					plugin.setTitle(title);
					plugin.setDescription(description);
					plugin.setVersion(version);
					plugin.setMainUrl(mainUrl);
				} else {
					try {
						throw new NullPointerException("Enter all the settings of the plugin (package.json)");
					} catch (Exception e) {
						LogUtil.error(e);
					}
				}
				// Optional sections follow; a listed file that cannot be read is skipped without a
				// message.
				if (info.has("mainTpl")) {
					String mainTpl = info.getString("mainTpl");
					if (mainTpl != null) {
						byte[] tplData = ResourceUtil.getBytes(u.getPath(), mainTpl);
						if (tplData != null)
							plugin.setMainTpl(new String(tplData));
					}
				}
				// menuIndex is read only when menuType is present.
				if (info.has("menuType")) {
					plugin.setMenuType(info.getString("menuType"));
					if (info.has("menuIndex"))
						plugin.setMenuIndex(info.getInt("menuIndex"));
				}
				// Styles are kept as text keyed by their path; thumbnails below keep raw bytes.
				if (info.has("styles")) {
					JSONArray styles = info.getJSONArray("styles");
					for (int i = 0; i < styles.length(); i++) {
						String path = styles.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							plugin.addStyle(path, new String(pathData));
						}
					}
				}
				
				if (info.has("thumbnails")) {
					JSONArray thumbnails = info.getJSONArray("thumbnails");
					for (int i = 0; i < thumbnails.length(); i++) {
						String path = thumbnails.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							plugin.addThumbnail(path, pathData);
						}
					}
				}
				
				if (info.has("resources")) {
					JSONArray resources = info.getJSONArray("resources");
					for (int i = 0; i < resources.length(); i++) {
						String path = resources.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							// Only .js and .css resources are used; other resource types are
							// ignored.
							if (path.endsWith(".js")) {
								plugin.addJsFile(new String(pathData));
							} else if (path.endsWith(".css")) {
								plugin.addCssFile(new String(pathData));
							}
						}
					}
				}
				if (info.has("i18n")) {
					JSONArray i18n = info.getJSONArray("i18n");
					for (int i = 0; i < i18n.length(); i++) {
						String path = i18n.getString(i);
						byte[] pathData = ResourceUtil.getBytes(u.getPath(), path);
						if (pathData != null) {
							if (path.endsWith(".properties")) {
								plugin.addI18n(path, pathData);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				try {
					throw new JSONException("'package.json' the file format is invalid");
				} catch (Exception ex) {
					LogUtil.error(ex);
				}
			}
		}
		return plugin;
	}
	
	/**
	 * Each plugin Extension holds its JenniferPlugin as the single element of classes.
	 */
	public static List<JenniferPlugin> getPlugins(byte stype) {
		List<JenniferPlugin> plugins = new ArrayList<JenniferPlugin>();
		for (int i = 0; i < extensions.size(); i++) {
			Extension ext = extensions.get(i);
			if (ext.mtype == ExtensionTypeDef.PLUGIN && ext.stype == stype) {
				plugins.add((JenniferPlugin)ext.classes[0]);
			}
		}
		return plugins;
	}
	
	/**
	 * Matches by prefix and the first registered plugin wins: a plugin with mainUrl /a matches
	 * both /a/index and /ab.
	 */
	public static JenniferPlugin getPlugin(String url) {
		JenniferPlugin plugin = null;
		for (int i = 0; i < extensions.size(); i++) {
			Extension ext = extensions.get(i);
			if (ext.mtype == ExtensionTypeDef.PLUGIN) {
				JenniferPlugin tmpPlugin = (JenniferPlugin)ext.classes[0];
				String mainUrl = tmpPlugin.getMainUrl();
				if (mainUrl != null && url.startsWith(mainUrl)) {
					plugin = tmpPlugin;
					break;
				}
			}
		}
		return plugin;
	}
	
	/**
	 * Unlike plugins, adapter extensions can hold several objects, and this collects all of them
	 * from every matching jar.
	 */
	public static List<JenniferAdapter> getAdapters(byte stype) {
		List<JenniferAdapter> adapters = new ArrayList<JenniferAdapter>();
		for (int i = 0; i < extensions.size(); i++) {
			Extension ext = extensions.get(i);
			if (ext.mtype == ExtensionTypeDef.ADAPTER && ext.stype == stype) {
				for (Object cls : ext.classes) {
					adapters.add((JenniferAdapter)cls);
				}
			}
		}
		return adapters;
	}
	
	/**
	 * Returns the first login jar registered, or null when there is none.
	 */
	public static JenniferLogin getLogin() {
		JenniferLogin login = null;
		for (int i = 0; i < extensions.size(); i++) {
			Extension ext = extensions.get(i);
			if (ext.mtype == ExtensionTypeDef.LOGIN) {
				login = (JenniferLogin)ext.classes[0];
				break;
			}
		}
		return login;
	}

}
