package com.draredor.view.util;

import com.draredor.view.LogUtil;
import com.draredor.view.config.ConfigValue;
import com.draredor.view.config.Configure;
import com.draredor.view.domain.LoginUser;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Message maps are loaded once, when the class initialises. language is a single static setting
 * shared by every thread.
 */
public class I18nManager {

    public static final String DEFAULT_LANGUAGE = "en";
    public static final String DEFAULT_LANGUAGE_OEM = "zh";
    private static String baseName = "resource/i18n/message";
    private static Map<String, Map<String, String>> languages = new HashMap<String, Map<String, String>>();
    private static String language;

    static {
        load();
    }


    private I18nManager() {
    }

    /**
     * 지원하는 언어별 리소스 번들을 읽어 메시지 맵을 구성함.
     * 읽지 못한 언어는 경고 로그만 남기고 건너뜀.
     */
    public static void load() {
        // A language whose bundle fails to load is left out of languages, so lookups for it fall
        // back to DEFAULT_LANGUAGE.
        String[] languageList = Configure.getSupportedLanguageList();
        for (int i = 0; i < languageList.length; i++) {
            try {
                // A missing bundle for that locale falls back along the ResourceBundle chain, so
                // the entry may hold another language's text.
                Locale locale = new Locale(languageList[i]);
                ResourceBundle bundle = locale == null ? ResourceBundle.getBundle(baseName) : ResourceBundle.getBundle(baseName, locale);
                Map<String, String> result = new HashMap<String, String>();
                Enumeration<String> keys = bundle.getKeys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    result.put(key, bundle.getString(key));
                }
                languages.put(languageList[i], result);
            } catch (Exception e) {
                LogUtil.warn(e);
            }
        }
    }

    /**
     * @return 현재 언어 값
     */
    public static String getLanguage() {
        return language;
    }

    /**
     * key에 해당하는 value 값을 찾아오는 메소드.
     *
     * @param key 찾고자하는 키 값.
     * @return 키 값에 해당하는 언어로 치환된 리소스 텍스트.
     */
    public static String get(String key) {
        return get(getLanguage(), key);
    }

    /**
     * key에 해당하는 value 값을 찾아오는 메소드.
     *
     * @param locale 지역설정.
     * @param key    key 값.
     * @return
     */
    public static String get(String locale, String key) {
        // An unknown or null locale becomes DEFAULT_LANGUAGE before anything else.
        if (!languages.containsKey(locale)) {
            locale = DEFAULT_LANGUAGE;
        }

        if (key == null || key.equals("")) {
            return "";
        }

        // The pseudo-locale "key" echoes keys only if a "key" language was loaded, since unknown
        // locales were already replaced above.
        if ("key".equals(locale)) {
            return key;
        }

        Map<String, String> messages = languages.get(locale);
        if (!locale.equals(DEFAULT_LANGUAGE) && messages == null) {
            return get(DEFAULT_LANGUAGE, key);
        }
        // Reached only when DEFAULT_LANGUAGE itself has no map; the key is returned as is.
        if (messages == null) {
            LogUtil.debug("i18n "+ "locale: " + locale);
            LogUtil.debug("i18n "+ "key: " + key);
            return key;
        }
        String value = messages.get(key);
        if (value == null) {
            // A key missing in the chosen language is retried once in DEFAULT_LANGUAGE; if it is
            // missing there too, the key itself is returned.
            return DEFAULT_LANGUAGE.equals(locale) ? key : get(DEFAULT_LANGUAGE, key);
        } else {
            return value;
        }

    }

    public static String get(HttpServletRequest request, String key) {
        Object user = request.getSession().getAttribute("jennifer5user");
        // Without a logged-in user, the raw key is returned, not default-language text.
        if (user == null) {
            return key;
        }
        return get((LoginUser) user, key);
    }

    public static String get(LoginUser user, String key) {
        return get(user.getLanguage(), key);
    }

    public static String get(LoginUser user, String key, String arg1) {
        return get(user, key, new String[]{arg1});
    }

    public static String get(LoginUser user, String key, String arg1, String arg2) {
        return get(user, key, new String[]{arg1, arg2});
    }

    /**
     * 사용자 언어 지역설정을 위한
     * Accept-Language 설정에 따라 언어 기본 값설정.
     *
     * @param request HttpServletRequest
     * @return 적합한 언어 영역
     */
    public static String getBestLanguage(HttpServletRequest request) {
        // OEM mode forces DEFAULT_LANGUAGE_OEM, whatever the header says and whether or not that
        // bundle loaded.
        if (ConfigValue.enable_oem) {
            return I18nManager.DEFAULT_LANGUAGE_OEM;
        }

        String al = request.getHeader("Accept-Language");
        if (StringUtils.isEmpty(al)) {
            return DEFAULT_LANGUAGE;
        }

        // Entries are tried in header order and q-weights are ignored. For "ko-KR;q=0.9, en", the
        // region is dropped and "ko" wins if it was loaded.
        String[] languages = al.split(",");
        for (int i = 0; i < languages.length; i++) {
            String lang = languages[i].trim().toLowerCase();
            int x = lang.indexOf('-');
            if (x > -1) {
                lang = lang.substring(0, x);
            }
            x = lang.indexOf(';');
            if (x > -1) {
                lang = lang.substring(0, x);
            }
            if (!lang.equals("*")) {
                if (I18nManager.languages.containsKey(lang)) {
                    return lang;
                }
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * 인자를 MessageFormat 형식으로 적용한다.
     * ex) I18nManager.get(user, "keyName", "a", "b") //{0} = a, {1} = b
     *
     * @param user   LoginUser 객체
     * @param key    키 값
     * @param params 인자
     * @return 인자가 적용된 텍스트
     */
    private static String get(LoginUser user, String key, Object[] params) {
        String result = get(user, key);
        try {
            // Message text is a MessageFormat pattern, so single quotes act as escapes. On
            // malformed syntax the unformatted text is returned.
            return MessageFormat.format(result, params);
        } catch (IllegalArgumentException ignore) {
            return result;
        }
    }

    /**
     * 유요한 언어 지역설정이 가능하지 검사하여 적합한 문자열로 반환함.
     *
     * @param language 언어 지역설정 값.
     * @return 적합한 언어 지역 설정 값
     */
    public static String getLanguage(String language) {
        if (languages.containsKey(language)) {
            return language;
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * 현재 언어 지역 설정을 변경하는 메소드이다.
     *
     * @param language 변경할 언어 지역 설정 값.
     */
    public static void changeLanguage(String language) {
        // This changes the language for all callers at once, without checking it; get() still
        // falls back to DEFAULT_LANGUAGE for unloaded values.
        I18nManager.language = language;
    }

    public static void clear() {
        // After clear(), get(key) passes a null locale and so resolves in DEFAULT_LANGUAGE.
        language = null;
    }
}
