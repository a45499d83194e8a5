/*
 * Keeps report metadata through ReportDao and document content through ReportUtil, both under the
 * same key. Reads, saves and deletes touch both stores in a fixed order. Deleting a directory
 * deletes each of its documents first.
 */
package com.draredor.view.service;

import com.draredor.view.dao.ReportDao;
import com.draredor.view.report.Directory;
import com.draredor.view.report.Document;
import com.draredor.view.util.KeyGenerator;
import com.draredor.view.util.ReportUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl implements ReportService {

    @Autowired
    ReportDao reportDao;

    @Override
    public Directory readDir(String key) {
        return reportDao.readDir(key);
    }

    @Override
    public Document read(String key) throws IOException {
        // Metadata comes from the DAO and the content is attached from ReportUtil under the same
        // key.
        Document document = reportDao.read(key);
        document.setData(ReportUtil.read(key));
        return document;
    }

    @Override
    public void save(Document document) throws IOException {
        // For an existing key, the earlier document is read so that its writer id is kept; a null
        // or empty key gets a new generated key instead.
        if (document.getKey() != null && !document.getKey().equals("")) {
            Document prevDoc = read(document.getKey());
            document.setWriterId(prevDoc.getWriterId());
        } else {
            document.setKey(KeyGenerator.generatorKey());
        }
        // The content is written before the metadata.
        ReportUtil.save(document.getKey(), document.getData());
        reportDao.save(document);
    }

    @Override
    public void save(Directory directory) {
        // A null or empty key gets a generated key before saving.
        if (directory.getKey() == null || directory.getKey().equals("")) {
            directory.setKey(KeyGenerator.generatorKey());
        }
        reportDao.save(directory);
    }

    @Override
    public void delete(String key) throws IOException {
        // The content is removed before the metadata.
        ReportUtil.delete(key);
        reportDao.delete(key);
    }

    @Override
    public List<Document> list(String directoryKey) {
        return reportDao.list(directoryKey);
    }

    @Override
    public List<Directory> dirList() {
        return reportDao.dirList();
    }

    @Override
    public void deleteDir(String key) throws IOException {
        // Each document is deleted through delete, removing both its content and its metadata,
        // before the directory itself.
        List<Document> documentList = reportDao.list(key);
        for (int i = 0; i < documentList.size(); i++) {
            delete(documentList.get(i).getKey());
        }

        reportDao.deleteDir(key);
    }

    @Override
    public List<Document> list(String directoryKey, String groupId, boolean isAllView) {
        return reportDao.list(directoryKey, groupId, isAllView);
    }

    @Override
    public HashMap<String, Object> page(String directoryKey, String groupId, int page, int count, boolean isAllView) {
        // The list is not sliced to the page; the whole filtered list is returned along with the
        // counts.
        List<Document> documentList = reportDao.list(directoryKey, groupId, isAllView);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("totalCount", documentList.size());
        map.put("page", new Integer(page));
        map.put("pageBlock", new Integer(count));
        // Pages needed, rounded up; for example, 23 documents with count 10 give ceil(2.3) = 3.
        map.put("pageCount", new Integer((int) Math.ceil((double) documentList.size() / count)));
        map.put("list", documentList);

        return map;
    }
}
