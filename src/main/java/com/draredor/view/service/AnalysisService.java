/*
 * Declares the analysis calls made against a data server chosen by the short sid, most of them
 * also aimed at one monitored instance by its oid, and each may throw DataServerException. They
 * cover browsing loaded classes as a tree or a filtered list, searching classes and modified
 * files, and managing stack classes to receive. They also cover a two-step user-agent summary,
 * where createUserAgentSummarySession returns a session key that getUserAgentSummaryBySession then
 * takes.
 */
package com.draredor.view.service;

import com.draredor.view.core.nio.DataServerException;

import java.util.Map;

import jennifer.lang.TLIST;
import jennifer.lang.TMAP;

public interface AnalysisService {
	TLIST getChildLoadedClassTreeNodes(short sid, int instanceOid, String[] nodes, boolean isProfile) throws DataServerException;
	TMAP getLoadedClassList(short sid, int instanceOid, String keyword, byte type, int limit, boolean isProfile) throws DataServerException;
	Map<String, Object> getSerachClassList(short sid, int instanceOid, byte blurSearch, String keyword, int limit) throws DataServerException;
	Map<String, Object> getModifiedFileList(short sid, int instanceOid, String directoryName, int limit, long stime, long etim) throws DataServerException;
	byte addReceivedStackClass(short sid, int instanceOid, String className) throws DataServerException;
	Map<String, Object> getReceivedStackClasses(short sid, int instanceOid) throws DataServerException;
	byte removeStackClasses(short sid, int instanceOid, long[] keys) throws DataServerException;
	byte receiveNewStack(short sid, int instanceOid, long key) throws DataServerException;
	byte clearAllNewStack(short sid, int instanceOid) throws DataServerException;
	String createUserAgentSummarySession(short sid, long stime, long etime, byte filterType,
			int[] targetFilters) throws DataServerException;
	Map<String, Object> getUserAgentSummaryBySession(short sid, String sessionKey) throws DataServerException;
}
