/*
 * Pulls option-group text from spreadsheet worksheets into local files under the resources folder.
 * sync asks getDocUrl for the row feed of every worksheet in spreadsheets whose lowercased title
 * contains DOC_KEY, then passes each feed to syncHelpGroup. syncHelpGroup turns the rows into
 * "[message:key]" blocks and overwrites one group file named after the worksheet. If the lookup
 * returns null, sync stops before any file is touched.
 */
package com.draredor.view.util;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.draredor.view.LogUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AgentHelpGroupBuilder {

    public static final String DOC_URL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";
    public static final String DOC_KEY = "jennifer5 option group";
    /**
     * Depends on the working directory at class load. Group files go directly under this folder,
     * for example src/main/resources/option.group.
     */
    public static final String ROOT_PATH = System.getProperty("user.dir") + "/src/main/resources";

    /**
     * Same lookup as in AgentHelpBuilder, but for spreadsheets titled with the option-group key.
     * Returns null if any request fails.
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

                        // String.replace swaps every occurrence of "worksheets" in the id, not
                        // only the first.
                        URL url = new URL(we.getId().replace("worksheets", "list") + "/private/full");
                        ListFeed listFeed = service.getFeed(url, ListFeed.class);
                        // Titles are lowercased, so "PHP" and "php" sheets share a key and the
                        // later one replaces the earlier.
                        result.put(title, listFeed);
                    }
                }
            }

            // Reached only when every feed request succeeded, so callers never get a partial map.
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

    private static void syncHelpGroup(ListFeed feed) {
        // Lowercasing the title means a "Java" sheet also writes option.group.
        String langType = feed.getTitle().getPlainText().toLowerCase();
        // The "java" sheet writes option.group, and another sheet such as "php" writes
        // option.php.group.
        String filePath = ROOT_PATH + "/" + "option" + (langType.equals("java") ? "" : "." + langType) + ".group";

        StringBuilder sb = new StringBuilder();
        for (ListEntry row : feed.getEntries()) {
            CustomElementCollection cec = row.getCustomElements();

            // Each row becomes a "[message:key]" line followed by its list text and a blank line.
            // A row without a list adds only the header line.
            String list = cec.getValue("list") == null ? "" : cec.getValue("list") + "\n\n";
            // String concatenation turns a missing message or key cell into "null", so a row with
            // no message and key "k" yields "[null:k]".
            sb.append("[" + cec.getValue("message") + ":" + cec.getValue("key") + "]\n" + list);
        }

        // An empty sheet writes nothing, so an existing group file is kept.
        if (sb.length() > 0) {
            // Declared outside the try so finally can close the writer even when write throws.
            // FileWriter truncates any existing file first.
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(filePath));
                out.write(sb.toString());
            } catch (IOException e) {
                LogUtil.error(e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtil.error(e);
                    }
                }
            }
        }
    }

    /**
     * Only a failed spreadsheet lookup changes the message. File write errors inside syncHelpGroup
     * are logged and still report completion.
     */
    public static String sync(String accessToken) {
        String resultMsg = "Complete synchronization help group files";
        Map<String, ListFeed> sheets = getDocUrl(accessToken);
        if (sheets == null) {
            resultMsg = "Failed to synchronize help group files";
            LogUtil.info(resultMsg);
            return resultMsg;
        }

        // HashMap order is unspecified, but each distinct key writes its own file, so order does
        // not change the result.
        Iterator<String> sheetKeys = sheets.keySet().iterator();
        while (sheetKeys.hasNext()) {
            String key = sheetKeys.next();
            syncHelpGroup(sheets.get(key));
        }

        LogUtil.info(resultMsg);
        return resultMsg;
    }

}
