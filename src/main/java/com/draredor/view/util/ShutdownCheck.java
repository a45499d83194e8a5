/*
 * Passes a shutdown request through a marker file, db.shutdown, in the configured db path.
 * putShutdownRequest creates the directory and the file. pollRequest returns true once and deletes
 * the file, so each request is consumed by a single poll. delete removes any leftover marker.
 */
package com.draredor.view.util;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;

import java.io.File;
import java.io.IOException;

/**
 * 특정 경로, shutdown request 파일의 존재여부로 서버의 셧다운 여부를 판단
 */
public class ShutdownCheck {
    public static void delete() {
        new File(ConfigValue.db_path, "db.shutdown").delete();
    }

    public static boolean pollRequest(){
        File file = new File(ConfigValue.db_path, "db.shutdown");
        if(file.exists()){
            file.delete();
            LogUtil.info("Request Delete db.shutdown. Path = "+ file.getAbsolutePath());
            return true;
        } else {
            return false;
        }
    }

    public static void putShutdownRequest() throws IOException {
        File dir = new File(ConfigValue.db_path);
        if(!dir.exists()){
            dir.mkdirs();
        }

        File file = new File(ConfigValue.db_path, "db.shutdown");
        // createNewFile returns false without error when the marker already exists, so a repeated
        // request leaves one marker.
        file.createNewFile();
        LogUtil.info("Request shutdown. shutdown_view.sh or shutdown_view.bat run.");
        LogUtil.info("Create db.shutdown. Path = "+ file.getAbsolutePath());
    }
}
