/*
 * Declares reading, saving, deleting and listing report documents and their directories, all by
 * string key. Listing can be filtered by group and visibility, and page wraps such a list with
 * paging values.
 */
package com.draredor.view.service;

import com.draredor.view.report.Directory;
import com.draredor.view.report.Document;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public interface ReportService {

    public Directory readDir(String key);

    public Document read(String key) throws IOException;

    public void save(Directory directory);

    public void save(Document document) throws IOException;

    public void deleteDir(String key) throws IOException;

    public void delete(String key) throws IOException;

    public List<Document> list(String directoryKey);

    public List<Directory> dirList();

    public List<Document> list(String directoryKey, String groupId, boolean isAllView);

    /**
     * Returns a map of paging values together with the list of documents.
     */
    public HashMap<String, Object> page(String directoryKey, String groupId, int page, int count, boolean isAllView);
}
