/*
 * Declares the string keys used for group data, each equal to its own constant name: identity and
 * target keys, auth, eight menu-area keys from menu to management, and two permission keys. names
 * is a FieldNameVector created from this class when the class is first initialized.
 */
package com.draredor.view.helper.field;

import jennifer.util.FieldNameVector;

public class GroupFields {
    public static final String id = "id";
    public static final String name = "name";
    public static final String target = "target";
    public static final String auth = "auth";

    public static final String menu = "menu";
    public static final String dashboard = "dashboard";
    public static final String realtime = "realtime";
    public static final String analysis = "analysis";
    public static final String statistics = "statistics";
    public static final String report = "report";
    public static final String userdefine = "userdefine";
    public static final String management = "management";

    public static final String permission = "permission";
    public static final String functionalAuthority = "functionalAuthority";

    public static FieldNameVector names = FieldNameVector.toMap(GroupFields.class);
}
