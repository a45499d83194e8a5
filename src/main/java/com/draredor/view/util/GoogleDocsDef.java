/*
 * Holds a local address and a spreadsheet feed URL, and creates a SpreadsheetService that sends
 * the given access token as a Bearer Authorization header.
 */
package com.draredor.view.util;

import com.google.gdata.client.spreadsheet.SpreadsheetService;

public class GoogleDocsDef {

    public static final String PATH_NAME = "http://127.0.0.1:7900";
    public static final String DOC_URL = "https://spreadsheets.google.com/feeds/spreadsheets/private/full";

    public static SpreadsheetService getSpreadsheetService(String accessToken) {
        SpreadsheetService service = new SpreadsheetService("MySpreadsheetIntegration-v1");
        service.setHeader("Authorization", "Bearer " + accessToken);
        return service;
    }
}
