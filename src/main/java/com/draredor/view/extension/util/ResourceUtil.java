/*
 * Reads a resource's bytes from an extension's jar by calling non-public methods, through
 * reflection, on the class loader that ExtensionLoader keeps for that jar.
 */
package com.draredor.view.extension.util;

import com.draredor.view.ExtensionLoader;
import com.draredor.view.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResourceUtil {

    /**
     * The id is first resolved through ExtensionLoader.extensionMap to the extension's jar path;
     * an id not in the map is tried directly as a jar path. Every failure, from a missing loader
     * to a reflective error, ends in null.
     */
    public static byte[] getBytes(String id, String path) {
        String jarPath = id;
        if (ExtensionLoader.extensionMap.containsKey(id)) {
            jarPath = ExtensionLoader.extensionMap.get(id).path;
        }
        if (jarPath != null) {
            Object loader = ExtensionLoader.getLoader(jarPath);
            if (loader != null) {
                try {
                    // getDeclaredMethod looks only at the loader's own class, so a loader class
                    // that does not itself declare getResource(String, boolean) raises
                    // NoSuchMethodException and null is returned.
                    Method m = loader.getClass().getDeclaredMethod("getResource", String.class, boolean.class);
                    m.setAccessible(true);
                    Object r = m.invoke(loader, path, false);
                    Method getBytes = r.getClass().getMethod("getBytes");
                    getBytes.setAccessible(true);
                    return (byte[]) getBytes.invoke(r);
                } catch (InvocationTargetException e) {
                    LogUtil.error(e);
                    return null;
                } catch (IllegalAccessException e) {
                    LogUtil.error(e);
                    return null;
                } catch (NoSuchMethodException e) {
                    LogUtil.error(e);
                    return null;
                } catch (NullPointerException e) {
                    LogUtil.error(e);
                    return null;
                }
            }
        }
        return null;
    }
}
