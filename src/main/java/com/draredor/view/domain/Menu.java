/*
 * Describes one navigation menu entry (key, names, type, links, order, flags, platforms and
 * groups) and converts it to and from a jennifer TMAP. Menus sort by order through compareTo, and
 * addGroup grows a comma-separated group list. toMap and fromMap carry ten of the fields, leaving
 * groups and description out of the map form.
 */
package com.draredor.view.domain;

import jennifer.lang.BYTE;
import jennifer.lang.INT;
import jennifer.lang.STRING;
import jennifer.lang.STRINGS;
import jennifer.lang.TMAP;

public class Menu implements Comparable<Menu> {

    /**
     * Known values for the type field; these are public and not final, so any code can reassign
     * them.
     */
    public static String TYPE_DASHBOARD = "dashboard";
    public static String TYPE_REALTIME = "realtime";
    public static String TYPE_ANALYSIS = "analysis";
    public static String TYPE_STATISTICS = "statistics";
    public static String TYPE_REPORT = "report";
    public static String TYPE_USERDEFINE = "userdefine";
    public static String TYPE_LABS = "labs";
    public static String TYPE_MANAGEMENT = "management";


    private String key;
    private String name;
    private String i18code;
    private String type;
    private String url;
    private String imageUrl;
    private int order = 0;
    /**
     * New menus start enabled (1) and not default (0), held as bytes and carried as BYTE entries
     * in toMap.
     */
    private byte enable = 1;
    private byte defaultMenu = 0;
    private String[] platforms;
    private String groups;
    private String description;

    public String getKey() {

        return key;
    }

    public void setKey(String key) {

        this.key = key;
    }

    public int getOrder() {

        return order;
    }

    public void setOrder(int order) {

        this.order = order;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getI18code() {
        return i18code;
    }

    public void setI18code(String i18code) {
        this.i18code = i18code;
    }

    public String getUrl() {

        return url;
    }

    public void setUrl(String url) {

        this.url = url;
    }

    public String getImageUrl() {

        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {

        this.imageUrl = imageUrl;
    }

    public byte getEnable() {

        return enable;
    }

    public void setEnable(byte enable) {

        this.enable = enable;
    }

    public String getGroups() {

        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    /**
     * Appends with a comma unless the list is null or empty; adding "a" then "b" to a null list
     * gives "a,b". Duplicates are not checked, so adding "a" twice gives "a,a".
     */
    public void addGroup(String group) {
        if (groups == null || groups.equals("")) {
            groups = group;
        } else {
            groups = groups + "," + group;
        }
    }

    public byte getDefaultMenu() {
        return defaultMenu;
    }

    public void setDefaultMenu(byte isDefault) {
        this.defaultMenu = isDefault;
    }

    public String getType() {

        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = platforms;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Orders by the order field ascending, so 3 comes before 5. Equal orders compare as 0, and a
     * list sort keeps their existing relative order because Collections.sort is stable.
     */
    @Override
    public int compareTo(Menu menu) {

        if (this.order > menu.getOrder())
            return 1;
        else if (this.order < menu.getOrder())
            return -1;
        else
            return 0;
    }

    /**
     * Groups and description are not written, so a map made here and read back by fromMap leaves
     * those fields at whatever the target already holds.
     */
    public TMAP toMap() {
        TMAP map = new TMAP();

        map.put("key", new STRING(key));
        map.put("name", new STRING(name));
        map.put("i18code", new STRING(i18code));
        map.put("type", new STRING(type));
        map.put("url", new STRING(url));
        map.put("imageUrl", new STRING(imageUrl));
        map.put("order", new INT(order));
        map.put("enable", new BYTE(enable));
        map.put("defaultMenu", new BYTE(defaultMenu));
        map.put("platforms", new STRINGS(platforms));

        return map;
    }

    /**
     * Overwrites the ten mapped fields of this instance and returns it, so new Menu().fromMap(map)
     * builds a menu in one expression. The platforms entry must be a STRINGS, as toMap writes it,
     * or the cast throws ClassCastException.
     */
    public Menu fromMap(TMAP map) {

        key = map.stringValue("key");
        name = map.stringValue("name");
        i18code = map.stringValue("i18code");
        type = map.stringValue("type");
        url = map.stringValue("url");
        imageUrl = map.stringValue("imageUrl");
        order = map.intValue("order");
        enable = map.byteValue("enable");
        defaultMenu = map.byteValue("defaultMenu");
        platforms = ((STRINGS) map.get("platforms")).value;

        return this;
    }
}
