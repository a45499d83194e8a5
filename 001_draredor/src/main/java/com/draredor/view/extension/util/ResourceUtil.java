package com.draredor.view.extension.util;

import com.draredor.view.ExtensionLoader;
import com.draredor.view.LogUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sun.misc.Resource;

public class ResourceUtil {
    public static byte[] getBytes(String id, String path) {
        // An id that is not a registered extension is used directly as the jar path.
        String jarPath = id;
        if (ExtensionLoader.extensionMap.containsKey(id)) {
            jarPath = ExtensionLoader.extensionMap.get(id).path;
        }
        if (jarPath != null) {
            Object loader = ExtensionLoader.getLoader(jarPath);
            if (loader != null) {
                try {
                    // getDeclaredMethod sees only methods declared on the loader's own class, not
                    // inherited ones, so the loader must declare getResource(String, boolean)
                    // itself.
                    Method m = loader.getClass().getDeclaredMethod("getResource", String.class, boolean.class);
                    m.setAccessible(true);
                    sun.misc.Resource r = (sun.misc.Resource) m.invoke(loader, path, false);
                    byte[] datas = r.getBytes();
                    return datas;
                } catch (InvocationTargetException e) {
                    LogUtil.error(e);
                    return null;
                } catch (IllegalAccessException e) {
                    LogUtil.error(e);
                    return null;
                } catch (NoSuchMethodException e) {
                    LogUtil.error(e);
                    return null;
                } catch (IOException e) {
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
