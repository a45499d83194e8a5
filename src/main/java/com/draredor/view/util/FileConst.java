/*
 * Builds a two-way map between integer ids and names, starting from the properties
 * ConfXUtil.class2prop derives from the given class and then reading the file over them. Only keys
 * that parse as int are kept, each entry going into both table and name2id. If opening or reading
 * the file fails, the outer catch skips the whole copy step, so both maps stay empty, defaults
 * included.
 */
package com.draredor.view.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import jennifer.util.FileUtil;
import jennifer.util.IntEnumeration;
import jennifer.util.IntKeyHashtable;
import jennifer.util.StringKeyHashtable;

public class FileConst {

    private IntKeyHashtable table = new IntKeyHashtable();
    private StringKeyHashtable name2id = new StringKeyHashtable();

    public FileConst(File file, Class orginal) {
        Properties p = ConfXUtil.class2prop(orginal);
        InputStream in = null;
        try {
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                // Loading into p lets a file entry replace a class-derived entry with the same
                // key.
                p.load(in);
            } finally {
                FileUtil.close(in);
            }
            Enumeration en = p.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                try {
                    // A non-numeric key throws here and is skipped without stopping the loop.
                    int ikey = Integer.parseInt(key);
                    String value = p.getProperty(key);
                    table.put(ikey, value);
                    // If two ids share a name, whichever is enumerated last owns it in name2id.
                    name2id.put(value, new Integer(ikey));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public int getKey(String name) {
        Integer id = (Integer) name2id.get(name);
        if (id != null) {
            return id.intValue();
        }
        // An unknown name returns 0, the same result as a name mapped to id 0.
        return 0;
    }

    public String get(int key) {
        return (String) table.get(key);
    }

    public IntEnumeration keys() {
        return table.keys();
    }

    public String put(int key, String value) {
        name2id.put(value, new Integer(key));
        return (String) table.put(key, value);
    }

    public String remove(int key) {
        String s = (String) table.remove(key);
        name2id.remove(s);
        return s;
    }

	public int size () { return table.size (); }

    public String get(int key, String string) {
        String value = get(key);
        return value == null? string: value;
    }
}
