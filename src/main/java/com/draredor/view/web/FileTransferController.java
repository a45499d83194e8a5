/*
 * Handles two browser transfers: it streams posted CSV text back as a UTF-8 file download, and it
 * takes an uploaded update archive and applies the archives nested inside it. An upload is
 * unpacked only when the client-reported size matches the received size. The outer archive is
 * scanned for inner .zip entries, and each one is buffered in memory. Inner archives whose names
 * carry the data-server marker go to every distinct connected data server. Any other inner archive
 * is unpacked into the view server directory. Results come back as a map from server id to
 * success, with the view server under id 0.
 */
package com.draredor.view.web;

import com.draredor.view.LogUtil;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.DataServer;
import com.draredor.view.service.DomainService;
import com.draredor.view.service.mng.DataServerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/file")
public class FileTransferController extends BaseController {
    private static final int CSV_BUFFER_SIZE = 10240;
    private static final int ZIP_BUFFER_SIZE = 1024;

    @Autowired
    DataServerService dsService;
    @Autowired
    DomainService domainService;

    @RequestMapping(value = "/download/csv", method = RequestMethod.POST)
    public void downloadCSV(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getParameter("name");
        String csv = request.getParameter("csv");
        byte[] data = csv.toString().getBytes("UTF-8");

        ServletContext context = request.getSession().getServletContext();
        InputStream inputStream = new ByteArrayInputStream(data);
        // The MIME type is looked up from the extension of the file name as received, before that
        // name is re-encoded below.
        response.setContentType(context.getMimeType(name));
        // Three extra bytes are counted for the byte-order mark written ahead of the data; e.g.
        // 100 bytes of CSV give a length of 103.
        response.setContentLength(data.length + 3);

        // Reading the UTF-8 bytes as ISO-8859-1 puts the raw UTF-8 byte sequence into the header,
        // one char per byte, so a three-byte character becomes three header characters.
        name = new String(name.getBytes("UTF-8"), "ISO-8859-1");

        String headerKey = "Content-Disposition";
        String headerValue = String.format("attachment; filename=\"%s\"", name);
        response.setHeader(headerKey, headerValue);

        OutputStream outStream = response.getOutputStream();

        byte[] buffer = new byte[CSV_BUFFER_SIZE];
        int bytesRead = -1;

        // The UTF-8 byte-order mark EF BB BF precedes the content and tells readers that check for
        // it how the file is encoded.
        outStream.write(0xEF);
        outStream.write(0xBB);
        outStream.write(0xBF);

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, bytesRead);
        }

        inputStream.close();
        outStream.close();
    }

    @RequestMapping(value = "/upload/server", method = RequestMethod.POST)
    public @ResponseBody
    Map<Short, Boolean> uploadServer(@RequestParam("mng_file") MultipartFile file, HttpServletRequest request, HttpServletResponse response)
            throws IOException, DataServerException {

        Map<Short, Boolean> list = new HashMap<Short, Boolean>();
        // The client sends the expected size separately; if it differs from what arrived, nothing
        // is unpacked and an empty map is returned. A missing or non-numeric value throws
        // NumberFormatException.
        long fileSize = Long.parseLong(request.getParameter("mng_file_size"));
        if (fileSize == file.getSize()) {
            // These directories are created first because createServerFile opens files directly
            // and does not create parent directories.
            File libDir = new File(getServerPath() + "/lib");
            File warDir = new File(getServerPath() + "/war");
            File binDir = new File(getServerPath() + "/bin");
            if (libDir.exists() == false) {
                libDir.mkdir();
            }
            if (warDir.exists() == false) {
                warDir.mkdir();
            }
            if (binDir.exists() == false) {
                binDir.mkdir();
            }

            list = unzipCommonFile(file.getInputStream(), getServerPath());
        }

        return list;
    }

    /**
     * Uses the server-home environment variable when it is set, otherwise a path relative to the
     * working directory; either way the path is resolved by getMostResolvedPath.
     */
    private String getServerPath() {
        String serverPath = null;
        String homeOrNull = System.getenv("JENNIFER_VIEW_SERVER_HOME");
        if (homeOrNull != null) {
            serverPath = getMostResolvedPath(new File(System.getenv("JENNIFER_VIEW_SERVER_HOME")));
        } else {
            // 이걸 default path로 사용한다.
            serverPath = getMostResolvedPath(new File("../jennifer.server.view/temp/upload"));
        }
        return serverPath;
    }

    /**
     * Canonical form resolves '..' and links; if that fails, a warning is logged and the absolute
     * path is used instead.
     */
    private String getMostResolvedPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            LogUtil.warn(e.getMessage());
            return file.getAbsolutePath();
        }
    }

    /**
     * Only entries whose last path segment contains .zip are read; getNextEntry skips the others.
     * Each inner archive is read fully into memory, up to the end of its entry.
     */
    private Map<Short, Boolean> unzipCommonFile(InputStream zipFile, String serverPath) throws IOException, DataServerException {
        Map<Short, Boolean> result = new HashMap<Short, Boolean>();
        ZipInputStream in = new ZipInputStream(zipFile);
        ZipEntry ze;

        while ((ze = in.getNextEntry()) != null) {
            String[] tokens = ze.getName().split("/");
            String fname = tokens[tokens.length - 1];

            if (fname.indexOf(".zip") != -1) {
                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                byte[] buf = new byte[ZIP_BUFFER_SIZE];
                int len;
                while ((len = in.read(buf)) > 0) {
                    byteArray.write(buf, 0, len);
                }

                ByteArrayInputStream bis = new ByteArrayInputStream(byteArray.toByteArray());

                // A data-server archive adds one result per data server; any other archive stores
                // its result under key 0, so a later such archive overwrites an earlier one.
                if (fname.indexOf("jennifer-data-server-") != -1) {
                    result.putAll(uploadDataServer(fname, byteArray.toByteArray()));
                } else {
                    result.put((short) 0, unzipServerFile(bis, serverPath));
                }

                continue;
            }
        }

        in.close();

        return result;
    }


    /**
     * Each entry lands under serverPath with server.view/ removed from its name, e.g.
     * server.view/lib/a.jar becomes serverPath/lib/a.jar. Files under lib/ and war/ are written
     * when missing or when their size differs from the entry's size. An unknown entry size of -1
     * also differs, so the file is rewritten. Admin-tool files under bin/ are written only when
     * missing. Returns true unless an IOException is thrown.
     */
    private boolean unzipServerFile(InputStream zipFile, String serverPath) throws IOException {
        @SuppressWarnings("resource")
        ZipInputStream in = new ZipInputStream(zipFile);
        ZipEntry ze;

        while ((ze = in.getNextEntry()) != null) {
            String fname = ze.getName();
            File f = new File(serverPath + "/" + fname.replaceAll("server.view/", ""));

            // 서버 경로 밖으로 나가는 항목은 건너뛴다.
            if (!f.getCanonicalPath().startsWith(new File(serverPath).getCanonicalPath() + File.separator)) {
                continue;
            }

            if (fname.indexOf("server.view/lib/") != -1 || fname.indexOf("server.view/war/") != -1) {
                if (!f.isDirectory() && !f.exists()) {
                    createServerFile(in, f.getAbsolutePath());
                } else if (!f.isDirectory() && f.exists()) {
                    if (ze.getSize() != f.length()) {   // 파일 사이즈가 달라졌을때만 수행
                        createServerFile(in, f.getAbsolutePath());
                    }
                }
            } else if (fname.indexOf("server.view/bin/jennifer_admintool.") != -1 && !f.isDirectory() && !f.exists()) {
                createServerFile(in, f.getAbsolutePath());
            }
        }

        in.close();

        return true;
    }

    /**
     * Reads from the shared ZipInputStream, which returns -1 at the end of the current entry, so
     * only this entry's bytes are copied. An existing file is overwritten, and the output is
     * closed even on failure.
     */
    private void createServerFile(ZipInputStream in, String fullPath) throws IOException {
        OutputStream out = new FileOutputStream(fullPath);
        try {
            byte[] buf = new byte[ZIP_BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Connected data servers are deduplicated by ip:port, keeping the first sid seen for each
     * address, so each address is upgraded once. Each result is stored under its sid, and with no
     * connected servers the map is empty. A DataServerException from any upgrade stops the loop
     * and propagates.
     */
    private Map<Short, Boolean> uploadDataServer(String fileName, byte[] fileData) throws DataServerException {
        Map<Short, Boolean> result = new HashMap<Short, Boolean>();
        Map<String, Short> dataServers = new HashMap<String, Short>();
        DataServer[] dsList = domainService.connectedList();

        for (int i = 0; i < dsList.length; i++) {
            String key = dsList[i].getIp() + ":" + dsList[i].getPort();
            if (!dataServers.containsKey(key)) {
                dataServers.put(key, dsList[i].getSid());
            }
        }

        Iterator<String> serverKeys = dataServers.keySet().iterator();
        while (serverKeys.hasNext()) {
            short sid = dataServers.get(serverKeys.next());
            result.put(sid, dsService.upgradeServer(sid, fileName, fileData));
        }

        return result;
    }
}
