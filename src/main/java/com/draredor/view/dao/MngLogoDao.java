/*
 * Holds a single logo path through a setter and getter.
 */
package com.draredor.view.dao;

public interface MngLogoDao {
    void setPath(String path);

    String getPath();
}
