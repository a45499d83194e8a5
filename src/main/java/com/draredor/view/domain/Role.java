/*
 * Defines a role record whose constructor starts every string empty, fixed false and both public
 * raw collections as new empty ArrayLists.
 */
package com.draredor.view.domain;

import java.util.ArrayList;
import java.util.Collection;

public class Role {
    private String roleId;
    private boolean fixed;
    private String roleName;
    private String roleDesc;

    public Collection group_auth;

    public Collection user_auth;

    public Role(){
        roleId = "";
        fixed = false;
        roleName = "";
        roleDesc = "";
        group_auth = new ArrayList();
        user_auth = new ArrayList();
    }
}
