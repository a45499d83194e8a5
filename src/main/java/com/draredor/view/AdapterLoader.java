/*
 * Adds jar or directory paths to the context class loader at run time and creates objects from
 * classes found there. Path lists are split on commas, semicolons and spaces. loadAdapters only
 * adds paths and sets isJarLoad, while loadPlugins also builds plugin objects into the shared
 * static plugins list. loadClasses creates instances only once isJarLoad is true, so adapter paths
 * must be loaded first. getPlugin later picks a stored plugin by URL prefix.
 */
package com.draredor.view;

import com.draredor.view.adapter.JenniferPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

@Deprecated
public class AdapterLoader {

    /**
     * Set after the first path that is added successfully; once true, later loadAdapters calls add
     * nothing and loadClasses is enabled.
     */
    public static boolean isJarLoad = false;

    public static List<JenniferPlugin> plugins = new ArrayList<JenniferPlugin>();

    private static void addFile(String s) throws IOException {
        File f = new File(s);
        addFile(f);
    }

    private static void addFile(File f) throws IOException {
        addURL(f.toURI().toURL());
    }

    private static void addURL(URL u) throws IOException {
        // The cast throws ClassCastException when the context loader is not a URLClassLoader;
        // callers catch this as a general Exception and log it.
        URLClassLoader sysloader = (URLClassLoader) Thread.currentThread().getContextClassLoader();
        Class<?> sysclass = URLClassLoader.class;
        try {
            // URLClassLoader.addURL is protected, so it is reached by reflection with
            // setAccessible; any failure is logged and rethrown as an IOException.
            Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
            method.setAccessible(true);
            method.invoke(sysloader, new Object[] { u });
        } catch (Throwable t) {
            LogUtil.error(t);
            throw new IOException("Error, could not add URL to SystemClassLoader");
        }
    }

    public static void loadAdapters(String paths) {
        if (!isJarLoad) {
            // For example, "a.jar, b.jar;c.jar" yields three paths, and repeated delimiters
            // produce no empty tokens.
            StringTokenizer tokenizer = new StringTokenizer(paths, ",; ");

            while (tokenizer.hasMoreTokens()) {
                try {
                    String path = tokenizer.nextToken();

                    addFile(path);
                    LogUtil.info("The adapter was successfully loaded. (" + path + ")");
                    // Set only after addFile succeeds; a failing path is logged and the loop moves
                    // on to the next one.
                    isJarLoad = true;
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        }
    }

    public static void loadPlugins(String paths) {
        StringTokenizer tokenizer = new StringTokenizer(paths, ",; ");

        while (tokenizer.hasMoreTokens()) {
            try {
                String path = tokenizer.nextToken();
                URL u = new File(path).toURI().toURL();

                addURL(u);

                // A null plugin is skipped without logging; an unsupported one is logged, but its
                // URL stays on the class loader.
                JenniferPlugin plugin = ExtensionLoader.createJenniferPlugin(u);
                if (plugin != null) {
                    if (plugin.isSupported()) {
                        plugins.add(plugin);
                        LogUtil.info("The plugin was successfully loaded. (" + path + ")");
                    } else {
                        LogUtil.error("Failed to load plugin due to low server version. (" + path + ")");
                    }
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }
    }

    public static List<Object> loadClasses(String[] classList, String classType) {
        List<Object> adapters = null;

        // Returns null when no adapter path was loaded, so callers must check isJarLoad or check
        // for null.
        if (isJarLoad) {
            adapters = new ArrayList<Object>();

            try {
                // A single try surrounds the loop, so the first class that fails stops the
                // remaining ones, while instances created before it stay in the list.
                for (int i = 0; i < classList.length; ++i) {
                    String className = classList[i].trim();

                    Constructor<?> cs = Thread.currentThread().getContextClassLoader().loadClass(className).getConstructor();
                    adapters.add(cs.newInstance());
                    LogUtil.info(classType + " class " + className + " activated.");
                }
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
        }

        return adapters;
    }

    public static JenniferPlugin getPlugin(String url) {
        JenniferPlugin plugin = null;

        for (int i = 0; i < plugins.size(); ++i) {
            String mainUrl = plugins.get(i).getMainUrl();

            // Picks the first plugin, in load order, whose non-null main URL is a prefix of url;
            // returns null when none matches.
            if (mainUrl != null && url.startsWith(mainUrl)) {
                plugin = plugins.get(i);
                break;
            }
        }

        return plugin;
    }
}
