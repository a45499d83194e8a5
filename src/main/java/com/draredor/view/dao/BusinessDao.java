/*
 * Saves oid lists as strings and reads them back as int arrays, per sid and optionally per user
 * id.
 */
package com.draredor.view.dao;

public interface BusinessDao {
    public int[] list(short sid);
    public void save(short sid, String oids);
    public int[] list(String userId, short sid);
    public void save(String userId, short sid, String oids);
}
