/*
 * Resolves a server working directory and creates it when missing. getRootPath appends root to the
 * JENNIFER_VIEW_SERVER_HOME environment variable, or, if that is unset, to a relative temp path
 * resolved against the process working directory. It returns the canonical path, or the absolute
 * path with a logged warning when canonicalization fails.
 */
package com.draredor.view.util;

import com.draredor.view.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 서버 임시 경로 조회 및 디렉터리 생성
 */
public class ServerPathUtil {

    public static void createRootPath(String root) {
        File rootDir = new File(getRootPath(root));
        if (rootDir.exists() == false) {
            rootDir.mkdirs();
        }
    }

    public static String getRootPath(String root) {
        String serverPath = "";
        final String path = System.getenv("JENNIFER_VIEW_SERVER_HOME");

        if (path != null) {
            serverPath = getMostResolvedPath(new File(System.getenv("JENNIFER_VIEW_SERVER_HOME") + File.separator + root));
        } else {
            serverPath = getMostResolvedPath(new File("../jennifer.server.view/temp/" + File.separator + root));
        }

        return serverPath;
    }

    private static String getMostResolvedPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            LogUtil.warn(e.getMessage());
            return file.getAbsolutePath();
        }
    }

}
