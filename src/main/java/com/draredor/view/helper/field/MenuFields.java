/*
 * Declares ten string keys for menu entries, each equal to its constant name; unlike GroupFields
 * and the statistics key classes, it builds no names vector.
 */
package com.draredor.view.helper.field;

public class MenuFields {
    public static final String key = "key";
    public static final String name = "name";
    public static final String i18code = "i18code";
    public static final String type = "type";
    public static final String url = "url";
    public static final String imageUrl = "imageUrl";
    public static final String order = "order";
    public static final String enable = "enable";
    public static final String platforms = "platforms";
    public static final String defaultMenu = "defaultMenu";
}
