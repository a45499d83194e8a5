/*
 * Loads a plugin's message properties for the user's language and looks up keys in them. A missing
 * text returns the key itself, and so does every lookup when loading failed.
 */
package com.draredor.view.util;

import com.draredor.view.adapter.JenniferPlugin;
import com.draredor.view.adapter.util.LogUtil;
import com.draredor.view.domain.LoginUser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jennifer.util.SimpleProperties;

public class I18nPluginManager {

    private SimpleProperties props;

    public I18nPluginManager(LoginUser user, JenniferPlugin plugin) {
        try {
            // If getI18n throws, props stays null and every get returns its key; the failure is
            // only logged.
            InputStream input = new ByteArrayInputStream(plugin.getI18n(user.getLanguage()));
            props = new SimpleProperties();
            props.load(input);
        } catch (Exception e) {
            LogUtil.warn("can't open i18n file: " + e.toString());
        }
    }

    public String get(String key) {
        if (props == null) {
            return key;
        }
        return props.getProperty(key) == null ? key : props.getProperty(key);
    }
}
