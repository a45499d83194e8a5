/*
 * Stores report directories in "reportDirectory" and report documents in "report". Each object is
 * serialized with its own toBytes and fromBytes and stored under its getKey(). Every method works
 * on one of the two stores. Documents refer to a directory only through their directoryKey, so
 * deleting a directory does not touch its documents.
 */
package com.draredor.view.dao.file;

import com.draredor.data.db.DomainScopePropertyDB;
import com.draredor.data.db.PropertyDB;
import com.draredor.view.dao.ReportDao;
import com.draredor.view.report.Directory;
import com.draredor.view.report.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ReportDaoImpl implements ReportDao {
    private final String REPORT_DIR = "reportDirectory";
    private final String REPORT = "report";

    @Override
    public Directory readDir(String key) {
        Directory dir = new Directory();
        try {
            PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR);
            byte[] buf = pdb.get(key);
            if (buf == null) {
                dir.setKey(key);
                dir.setName("");
                return dir;
            }
            dir.fromBytes(buf, 0);
        } catch (Exception e) {
            dir.setKey(key);
            dir.setName("");
        }
        return dir;
    }

    @Override
    public Document read(String key) {
        Document document = new Document();
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT);
        document.fromBytes(pdb.get(key), 0);
        return document;
    }

    @Override
    public void save(Directory directory) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR);
        pdb.put(directory.getKey(), directory.toBytes());
    }

    @Override
    public void save(Document document) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT);
        pdb.put(document.getKey(), document.toBytes());
    }

    @Override
    public List<Directory> dirList() {
        List<Directory> resultList = new ArrayList<Directory>();

        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR);
        Map<String, byte[]> resultAll = pdb.getAll();

        for (byte[] bytes : resultAll.values()) {
            Directory directory = new Directory();
            // The value that fromBytes returns is what gets added to the list.
            resultList.add(directory.fromBytes(bytes, 0));
        }
        return resultList;
    }

    @Override
    public List<Document> list(String directoryKey) {
        List<Document> resultList = new ArrayList<Document>();

        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT);
        Map<String, byte[]> resultAll = pdb.getAll();

        for (byte[] bytes : resultAll.values()) {
            Document document = new Document();
            document.fromBytes(bytes, 0);
            // An empty directoryKey turns off the directory filter, so every document is returned.
            if (!directoryKey.equals("") && !document.getDirectoryKey().equals(directoryKey)) {
                continue;
            }
            resultList.add(document);
        }
        return resultList;
    }

    @Override
    public List<Document> list(String directoryKey, String groupId, boolean isAllView) {
        List<Document> resultList = new ArrayList<Document>();

        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT);
        Map<String, byte[]> resultAll = pdb.getAll();

        for (byte[] bytes : resultAll.values()) {
            Document document = new Document();
            document.fromBytes(bytes, 0);
            // A document is skipped when a non-empty directoryKey does not match it. A group other
            // than "admin" sees only its own documents. "admin" sees every group only when
            // isAllView is true; otherwise it sees only documents whose group is "admin". For
            // example, groupId "admin" with isAllView false skips a document of group "ops".
            if ((!directoryKey.equals("") && !document.getDirectoryKey().equals(directoryKey))
                    || (!groupId.equals("admin") && !document.getGroupId().equals(groupId))
                    || (groupId.equals("admin") && !isAllView && !document.getGroupId().equals(groupId))) {
                continue;
            }
            resultList.add(document);
        }
        return resultList;
    }

    @Override
    public void deleteDir(String key) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT_DIR);
        // Only the directory entry is removed; documents that carry this directoryKey stay in the
        // "report" store.
        pdb.remove(key);
    }

    @Override
    public void delete(String key) {
        PropertyDB pdb = DomainScopePropertyDB.getInstance((short) 0, REPORT);
        pdb.remove(key);
    }
}
