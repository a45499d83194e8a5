package com.draredor.data.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named, persistent String to byte[] store: a folder under DBConf.db_path holding one file per
 * entry. The file is named by the SHA-1 of the key and holds the key (writeUTF) followed by the
 * value. The folder is made by the first put, so exists() tells whether anything was ever stored.
 * Every call reads the disk, so a write by another process (AdminUtil) is seen at once.
 */
public class PropertyDB {
	private static final String TEMP_SUFFIX = ".tmp";
	private final String path;

	public PropertyDB(String path) {
		this.path = path;
	}

	private File dir() {
		return new File(DBConf.db_path, path);
	}

	private File file(String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
			return new File(dir(), String.format("%040x", new BigInteger(1, hash)));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean exists() {
		return dir().isDirectory();
	}

	/**
	 * Returns null when the key is not stored.
	 */
	public byte[] get(String key) {
		String[] entry = new String[1];
		byte[] value = read(file(key), entry);
		return value != null && key.equals(entry[0]) ? value : null;
	}

	/**
	 * Returns the value as text in the platform charset, or null when the key is not stored.
	 */
	public String getProperty(String key) {
		byte[] value = get(key);
		return value == null ? null : new String(value);
	}

	/**
	 * Writes a temporary file and moves it over the entry, so a reader sees the old value or the
	 * new one, never a part.
	 */
	public void put(String key, byte[] value) {
		File dir = dir();
		try {
			Files.createDirectories(dir.toPath());
			Path tmp = Files.createTempFile(dir.toPath(), "entry", TEMP_SUFFIX);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(value.length + key.length() + 16);
				DataOutputStream data = new DataOutputStream(out);
				data.writeUTF(key);
				data.write(value);
				Files.write(tmp, out.toByteArray());
				Files.move(tmp, file(key).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} finally {
				Files.deleteIfExists(tmp);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void remove(String key) {
		try {
			Files.deleteIfExists(file(key).toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void remove(Collection<String> keys) {
		// Copied first, so the caller may pass a view of this store's own getAll().
		for (String key : new ArrayList<String>(keys)) {
			remove(key);
		}
	}

	/**
	 * Every entry, ordered by key.
	 */
	public Map<String, byte[]> getAll() {
		Map<String, byte[]> all = new TreeMap<String, byte[]>();
		File[] files = dir().listFiles();
		if (files == null) {
			return all;
		}
		for (File f : files) {
			if (f.getName().endsWith(TEMP_SUFFIX)) {
				continue;
			}
			String[] entry = new String[1];
			byte[] value = read(f, entry);
			if (value != null) {
				all.put(entry[0], value);
			}
		}
		return all;
	}

	public List<String> getKeys() {
		return new ArrayList<String>(getAll().keySet());
	}

	/**
	 * Reads one entry file, putting its key in entry[0]. Returns null when the file is gone.
	 */
	private static byte[] read(File f, String[] entry) {
		try {
			byte[] bytes = Files.readAllBytes(f.toPath());
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			entry[0] = in.readUTF();
			int start = bytes.length - in.available();
			byte[] value = new byte[bytes.length - start];
			System.arraycopy(bytes, start, value, 0, value.length);
			return value;
		} catch (NoSuchFileException e) {
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
