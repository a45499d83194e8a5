package com.draredor.view.extension.util;

import com.aries.view.ExtensionLoader;
import com.aries.view.LogUtil;
import com.aries.view.extension.Extension;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sun.misc.Resource;

public class ResourceUtil {

    /**
     * Returns the resource bytes, or null on any failure; failures inside the reflective read are
     * logged, but a missing jar path or loader returns null silently.
     */
    public static byte[] getBytes(String id, String path) {
        // An id not registered in extensionMap is used directly as the jar path.
        String jarPath = id;
        if (ExtensionLoader.extensionMap.containsKey(id)) {
            jarPath = ((Extension) ExtensionLoader.extensionMap.get(id)).path;
        }
        if (jarPath != null) {

            Object loader = ExtensionLoader.getLoader(jarPath);

            if (loader != null) {
                try {
                    // Reads the resource through the loader's non-public getResource(String, boolean)
                    Method m = loader.getClass().getDeclaredMethod("getResource", String.class, boolean.class);
                    m.setAccessible(true);
                    Resource r = (Resource) m.invoke(loader, path, false);
                    // A missing resource leaves r null; the NullPointerException here is caught
                    // and logged below.
                    byte[] datas = r.getBytes();
                    return datas;
                } catch (InvocationTargetException e) {
                    LogUtil.error(e);
                } catch (IllegalAccessException e) {
                    LogUtil.error(e);
                } catch (NoSuchMethodException e) {
                    LogUtil.error(e);
                } catch (IOException e) {
                    LogUtil.error(e);
                } catch (NullPointerException e) {
                    LogUtil.error(e);
                }
        }
        }
        return null;
    }
}
