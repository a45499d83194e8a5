/*
 * Declares storage for report documents and their directories, addressed by string ids. Documents
 * can be listed per directory, or filtered by group with an all-view flag.
 */
package com.draredor.view.dao;

import com.draredor.view.report.Directory;
import com.draredor.view.report.Document;

import java.util.List;

public interface ReportDao {
    public Document read(String id);
    public void save(Document doc);
    public List<Document> list(String dirId);
    public void save(Directory dir);
    public List<Directory> dirList();
    public void delete(String id);
    public void deleteDir(String dirId);
    public Directory readDir(String dirId);
    public List<Document> list(String dirId, String groupId, boolean isAllView);
}
