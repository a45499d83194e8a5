/*
 * Moves help text between a local directory tree and the worksheets of Google spreadsheets whose
 * title contains DOC_KEY. getDocUrl maps each worksheet title to its row feed, and both public
 * entry points start from that map. upload sends local Korean files into empty worksheets. sync
 * writes every language column of the java, net and php worksheets back into files, then writes an
 * index listing them.
 */
package com.draredor.view.util;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.draredor.view.LogUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jennifer.util.FileUtil;

public class AgentHelpBuilder {

    public static final String DOC_URL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
    /**
     * Matched as a substring of the lowercased spreadsheet title, so it must stay lowercase.
     */
    public static final String DOC_KEY = "jennifer5 option guide";
    /**
     * Both paths resolve under the JVM working directory, so they reach the source tree only when
     * run from the project root.
     */
    public static final String ROOT_PATH = System.getProperty("user.dir") + "/src/main/resources/resource/help";
    public static final String INDEX_PATH = System.getProperty("user.dir") + "/src/main/resources/help.index";

    /**
     * Returns null on an authentication, service or I/O failure, which callers treat as a total
     * failure. If two matching spreadsheets share a worksheet title, the later one wins.
     */
    private static Map<String, ListFeed> getDocUrl(String accessToken) {
        Map<String, ListFeed> result = new HashMap<String, ListFeed>();

        try {
            SpreadsheetService service = GoogleDocsDef.getSpreadsheetService(accessToken);

            URL metafeedUrl = new URL(DOC_URL);
            SpreadsheetFeed feed = service.getFeed(metafeedUrl, SpreadsheetFeed.class);
            List<SpreadsheetEntry> spreadsheets = feed.getEntries();

            for (SpreadsheetEntry entry : spreadsheets) {
                if (entry.getTitle().getPlainText().toLowerCase().contains(DOC_KEY)) {
                    List<WorksheetEntry> sheets = entry.getWorksheets();
                    for (int i = 0; i < sheets.size(); i++) {
                        WorksheetEntry we = sheets.get(i);
                        String title = we.getTitle().getPlainText().toLowerCase();

                        // Turns the worksheet's id into the URL of its list (row) feed by swapping
                        // the "worksheets" segment for "list".
                        URL url = new URL(we.getId().replace("worksheets", "list") + "/private/full");
                        ListFeed listFeed = service.getFeed(url, ListFeed.class);
                        result.put(title, listFeed);
                    }
                }
            }

            return result;
        } catch (AuthenticationException e) {
            LogUtil.error(e);
        } catch (ServiceException e) {
            LogUtil.error(e);
        } catch (IOException e) {
            LogUtil.error(e);
        }

        return null;
    }

    private static String readHelpFile(String fullPath) throws IOException {
        // Decoded with the platform default charset.
        byte[] tmpHelp = FileUtil.readAll(new FileInputStream(fullPath));
        return (new String(tmpHelp));
    }

    /**
     * Recursive: path grows by one directory per level, starting at "", under
     * ROOT_PATH/<lowercased sheet title>. It only uploads into a worksheet with no rows; otherwise
     * it logs and skips that sheet.
     */
    private static void uploadHelpFile(ListFeed feed, String path) {
        if (feed.getEntries().size() == 0) {
            String defaultPath = ROOT_PATH + "/" + feed.getTitle().getPlainText().toLowerCase();

            File file = new File(defaultPath + path);
            File[] list = file.listFiles();
            // listFiles gives null when the directory is missing or not a directory, which ends
            // this branch quietly.
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    uploadHelpFile(feed, path + "/" + list[i].getName());
                } else {
                    // For path "/ko/a", split gives ["", "ko", "a"], so index 1 is the first-level
                    // directory. At the top level path is "" and langType is "", so only files
                    // under a first-level "ko" directory are uploaded.
                    String langType = path.split("/").length > 1 ? path.split("/")[1] : "";
                    String fullPath = path + "/" + list[i].getName();

                    if (langType.equals("ko")) {
                        try {
                            ListEntry row = new ListEntry();
                            // Example: "/ko/a/b.txt" becomes key "a/b.txt". The row gets that key,
                            // the Korean text and an empty "en" column. A failed file is logged
                            // and the loop goes on.
                            String key = fullPath.replaceAll("/ko/", "");
                            row.getCustomElements().setValueLocal("key", key);
                            row.getCustomElements().setValueLocal("ko", readHelpFile(defaultPath + fullPath));
                            row.getCustomElements().setValueLocal("en", "");

                            feed.insert(row);
                            System.out.println("Upload: " + key);
                        } catch (IOException e1) {
                            LogUtil.error(e1);
                        } catch (ServiceException e2) {
                            LogUtil.error(e2);
                        }
                    }
                }
            }
        } else {
            LogUtil.info("Upload Fail: " + feed.getTitle().getPlainText());
        }
    }

    /**
     * Creates each parent directory of fullPath under ROOT_PATH, one level at a time so each mkdir
     * has its parent. The last segment is the file name and is skipped. Example: "java/ko/a/b.txt"
     * creates java, java/ko and java/ko/a.
     */
    private static void createHelpDirs(String fullPath) {
        String[] list = fullPath.split("/");
        String path = ROOT_PATH + "/";
        for (int i = 0; i < (list.length - 1); i++) {
            path += list[i] + "/";

            File f = new File(path);
            if (!f.exists()) {
                f.mkdir();
            }
        }
    }

    /**
     * Other worksheet titles produce no files and an empty string. Each non-"key" column is a
     * language: the row's cell goes to ROOT_PATH/platform/language/key, and that path is added as
     * one index line.
     */
    private static String syncHelpFile(ListFeed feed) {
        StringBuilder helpPath = new StringBuilder();

        String platform = feed.getTitle().getPlainText().toLowerCase();
        if (platform.equals("java") || platform.equals("net") || platform.equals("php")) {
            for (ListEntry row : feed.getEntries()) {
                for (String tag : row.getCustomElements().getTags()) {
                    if (!tag.equals("key")) {
                        String path = row.getCustomElements().getValue("key");

                        String fullPath = platform + "/" + tag + "/" + path;

                        // Rows without a key, or with key "0", are skipped.
                        if (path != null && !path.equals("0")) {
                            createHelpDirs(fullPath);

                            String text = row.getCustomElements().getValue(tag);

                            if (text != null) {
                                try (BufferedWriter out = new BufferedWriter(new FileWriter(ROOT_PATH + "/" + fullPath))) {
                                    // The index line is added only once the file has opened; a
                                    // null cell writes neither file nor index line.
                                    helpPath.append(fullPath + "\n");
                                    out.write(text);
                                } catch (IOException e) {
                                    LogUtil.error(e);
                                }
                            }
                        }
                    }
                }
            }
        }

        return helpPath.toString();
    }

    public static void upload(String accessToken) {
        Map<String, ListFeed> sheets = getDocUrl(accessToken);
        if (sheets == null) {
            return;
        }

        Iterator<String> sheetKeys = sheets.keySet().iterator();
        while (sheetKeys.hasNext()) {
            String key = sheetKeys.next();
            uploadHelpFile(sheets.get(key), "");
        }
    }

    public static String sync(String accessToken) {
        String resultMsg = "Complete synchronization help files";
        Map<String, ListFeed> sheets = getDocUrl(accessToken);
        if (sheets == null) {
            return "Fail synchronization help files";
        }

        Iterator<String> sheetKeys = sheets.keySet().iterator();
        String helpIndex = "";
        while (sheetKeys.hasNext()) {
            String key = sheetKeys.next();
            helpIndex += syncHelpFile(sheets.get(key));
        }

        // Overwrites the index with the paths from all sheets, one per line. A write failure is
        // only logged, and the success message is still returned.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(INDEX_PATH))) {
            out.write(helpIndex.toString());
        } catch (IOException e) {
            LogUtil.error(e);
        }
        LogUtil.info(resultMsg);
        return resultMsg;
    }

}
