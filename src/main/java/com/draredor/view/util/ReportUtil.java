/*
 * Saves, reads and deletes report text as .htm files in the configured report directory. Every
 * method locates its file through reportFile, which throws IOException when the name resolves
 * outside that directory. read joins lines without separators.
 */
package com.draredor.view.util;

import com.draredor.view.config.ConfigValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ReportUtil {
    /**
     * Read once when the class loads, so later configuration changes do not affect it.
     */
    private static String reportDirPath = ConfigValue.report_path;

    public static void save(String filename, String data) throws IOException{
        File dir = new File(reportDirPath);
        // The directory is created first so that FileWriter can create the file, and an existing
        // file is overwritten.
        if(!dir.exists()){
            dir.mkdirs();
        }

        File file = reportFile(filename);
        FileWriter fw = new FileWriter(file);
        try {
            fw.write(data);
        } finally {
            fw.close();
        }
    }

    public static String read(String filename) throws IOException {
        File file = reportFile(filename);
        FileReader fr = new FileReader(file);
        BufferedReader br = new BufferedReader(fr);

        StringBuilder contents = new StringBuilder();
        String line = null;
        try {
            // readLine strips line terminators, so the returned text has no newlines.
            while((line=br.readLine())!=null){
                contents.append(line);
            }
        } finally {
            br.close();
            fr.close();
        }

        return contents.toString();
    }

    public static void delete(String filename) throws IOException {
        File file = reportFile(filename);
        // The boolean result is ignored, so a missing file is not reported.
        file.delete();
    }

    private static File reportFile(String filename) throws IOException {
        File base = new File(reportDirPath + "/").getCanonicalFile();
        File file = new File(reportDirPath + "/" + filename + ".htm");
        // Canonical paths resolve ".." first: a name such as "../x" lands outside the base and is
        // rejected.
        if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid report name: " + filename);
        }
        return file;
    }
}
