package com.draredor.view.job;

import com.draredor.annotation.job.Ignore;
import com.draredor.annotation.job.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jennifer.util.FileUtil;

import org.springframework.web.context.WebApplicationContext;

/**
 * Base of the jobs JobWorker runs: startJob, then each @Task method, then endJob. JobWorker sets
 * context after construction.
 */
public abstract class JobFrame {
	protected WebApplicationContext context;

	public abstract void startJob();

	public abstract void endJob();

	/**
	 * The number of @Task methods without @Ignore that the job class declares, the same methods
	 * JobWorker runs.
	 */
	public int getTaskCount() {
		int count = 0;
		for (Method m : getClass().getDeclaredMethods()) {
			if (m.isAnnotationPresent(Task.class) && !m.isAnnotationPresent(Ignore.class)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Writes every file under srcDir into the zip file zipPath, named by its path below srcDir.
	 * Returns false when srcDir is not a directory.
	 */
	protected boolean zipDir(String srcDir, String zipPath) throws IOException {
		File dir = new File(srcDir);
		if (!dir.isDirectory()) {
			return false;
		}
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			addToZip(zip, dir, "");
		} finally {
			zip.close();
		}
		return true;
	}

	private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				addToZip(zip, f, name + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(FileUtil.readAll(new FileInputStream(f)));
				zip.closeEntry();
			}
		}
	}

	/**
	 * Deletes everything under path, and path itself too when removeItself is true.
	 */
	protected void deleteDir(String path, boolean removeItself) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f.getPath(), true);
				} else {
					f.delete();
				}
			}
		}
		if (removeItself) {
			dir.delete();
		}
	}
}
