/*
 * Declares business group operations keyed by a short sid: reading level-1 oids, group names and
 * the group tree, saving or deleting groups, resolving short names, and checking for data in a
 * time window.
 */
package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Business;

import java.util.Map;

import jennifer.lang.INTS;
import jennifer.lang.TABLE;
import jennifer.lang.TLIST;

public interface BusinessService {

	INTS getLevel1Oids(short sid) throws DataServerException;
	TABLE groupNames(short sid) throws DataServerException;
	void groupSave(short sid, Business business);
	void groupSaveBulk(short sid, TLIST businessList);
	Map<Integer, String> getShortNames(short sid, INTS oids)  throws DataServerException;
	TABLE groupTreeList(short sid) throws DataServerException;
	boolean groupTreeSave(short sid, TABLE list) throws DataServerException;
	void groupDelete(short sid, int id);
	void save(short sid, int[] businessOids);
	int[] list(short sid);
	/**
	 * These overloads add a String userId beside the sid, next to the sid-only save and list
	 * above.
	 */
	void save(String userId, short sid, int[] businessOids);
	int[] list(String userId, short sid);
	boolean existBusinessData(short sid, int oid, long stime, long etime) throws DataServerException;
}
