/*
 * Splits command-line style tokens into options: a token starting with '-' is a key, and up to two
 * following non-dash tokens become its first and second values. Tokens come either from a String
 * array or from a file, whose text is split on spaces with double-quoted phrases kept whole.
 */
package com.draredor.view;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jennifer.util.StringUtils;

public class Args {
    private Map param = new HashMap();
    private Map param2 = new HashMap();
    private List keylist = new ArrayList();

    public Args(String[] arg) {
        if (arg == null) {
            return;
        }
        parse(arg);
    }

    public Args(File file) {
        if (file == null || file.canRead() == false) {
            return;
        }
        String arg[] = load(file);
        parse(arg);
    }

    private String[] load(File file) {
        byte buff[] = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(buff);
            in.close();
        } catch (Exception e) {
            return new String[0];
        }
        return tokenize(new String(buff));
    }

    /**
     * Spaces inside double quotes become character code 1 before the split, so a quoted phrase
     * stays one token; afterwards the marker turns back into spaces and the outer quotes are
     * removed. For example, the text -n "a b" yields -n and a b.
     */
    private String[] tokenize(String str) {
        StringBuffer sb = new StringBuffer();
        boolean flag = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\"') {
                flag = !flag;
            }
            if (flag && c == ' ') {
                c = (char) 1;
            }
            sb.append(c);
        }
        String values[] = StringUtils.token(sb.toString(), " ");
        for (int i = 0; i < values.length; i++) {
            if (values[i].startsWith("\"")) {
                values[i] = values[i].replace((char) 1, ' ');
            }

            if (values[i].length() >= 2 && values[i].startsWith("\"") && values[i].endsWith("\""))
                values[i] = values[i].substring(1, values[i].length() - 1);
        }
        return values;
    }

    /**
     * Example: -a x y z -b puts -a=x in param and -a=y in param2, skips z, and maps -b to the
     * empty string. keylist keeps every key in order, including repeats, while a repeated key's
     * later values overwrite earlier ones in the maps. A value starting with '-' is read as a key.
     */
    private void parse(String arg[]) {
        for (int i = 0; i < arg.length; i++) {
            if (arg[i].startsWith("-")) {
                keylist.add(arg[i]);
                if (i + 1 < arg.length && !arg[i + 1].startsWith("-")) {
                    String key = arg[i++];
                    param.put(key, arg[i]);
                    if (i + 1 < arg.length && !arg[i + 1].startsWith("-")) {
                        param2.put(key, arg[++i]);
                    }
                } else {
                    param.put(arg[i], "");
                }
            }
        }
    }

    public boolean hasKey(String key) {
        return param.containsKey(key);
    }

    public List keys() {
        return keylist;
    }

    public String getValue(String key) {
        return (String) param.get(key);
    }

    /**
     * Returns def both when the key is missing and when it was given without a value.
     */
    public String getValue(String key, String def) {
        String s = (String) param.get(key);
        if ((s == null) || (s.length() == 0)) {
            return def;
        }
        return s;
    }

    public String getValue2(String key) {
        return (String) param2.get(key);
    }

}
