/*
 * Declares the operations that look up transaction records on a data server for one domain.
 * Records can be found by time range, key array, txid, remote call key or a byte-encoded guid
 * list. It also declares list, get, set and remove operations for per-domain profiling targets
 * keyed by method, user id method, guid method and API pattern, plus profile formatting. Every
 * method can throw DataServerException.
 */
package com.draredor.view.service.perf;

import com.draredor.data.viewdata.TransactionViewData;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.service.ViewDataResponseFuture;
import com.draredor.view.wrapper.PiDataFormat;

import java.util.List;
import java.util.Map;

import jennifer.lang.TLIST;
import jennifer.lang.TMAP;
import jennifer.lang.profile.PiData;

public interface XViewService {

	/**
	 * The oids array selects which instances to search within the time window.
	 */
	List<TransactionViewData> searchByTimeRange(short domainId, int[] oids, long startTime, long endTime) throws DataServerException;
	
	/**
	 * Unlike the other searches, this returns a ViewDataResponseFuture, so the caller receives the
	 * list later rather than from this call.
	 */
	ViewDataResponseFuture<List<TransactionViewData>> searchKeys(short domainId, long startTime, long endTime, long[] keys) throws DataServerException;
	
	/**
	 * The two searchByTxid overloads differ only in whether an endTime bounds the search.
	 */
	TransactionViewData searchByTxid(short domainId, long startTime, long endTime, long txid) throws DataServerException;

	TransactionViewData searchByTxid(short domainId, long startTime, long txid) throws DataServerException;

	/**
	 * This method and searchReceiverByRemoteCallKey take the same arguments, and the names mark
	 * which side of a remote call each returns.
	 */
	TransactionViewData searchCallerByRemoteCallKey(short domainId, long startTime, String remoteCallKey) throws DataServerException;

	TransactionViewData searchReceiverByRemoteCallKey(short domainId, long startTime, String remoteCallKey) throws DataServerException;

	/**
	 * The guids arrive packed in one byte array rather than as a list, and the overload below adds
	 * an endTime.
	 */
	List<TransactionViewData> searchByGuidList(short domainId, long startTime, byte[] guids) throws DataServerException;
	
	List<TransactionViewData> searchByGuidList(short domainId, long startTime, long endTime, byte[] guids) throws DataServerException;
	
	/**
	 * Returns the raw TMAP, where searchByTxid returns a TransactionViewData.
	 */
	TMAP searchByTxidClient(short domainId, long startTime, long endTime, long txid) throws DataServerException;
	
	Map<String, Object> getProfileV2(short domainId, long startTime, long endTime, long txid) throws DataServerException;
	
	/**
	 * The method, user id and guid target groups each have list, get, set and remove methods. The
	 * method group also takes the ignore flag and a type byte.
	 */
	List<Object> listTargetMethodProfile(short sid, boolean ignore) throws DataServerException;
	
	Map<String, Object> getTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException;
	
	/**
	 * Takes the same type, text and languageType keys that the get and remove methods use.
	 */
	boolean setTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType, boolean retStatus, int[] paramIndex, int[] insList, String[] methodList) throws DataServerException;
	
	/**
	 * Takes the same type, text and languageType key as getTargetMethodProfile.
	 */
	boolean removeTargetMethodProfile(short sid, boolean ignore, byte type, String text, byte languageType) throws DataServerException;
	
	/**
	 * Unlike the other target calls, the list methods take only a domain id.
	 */
	List<Object> listTargetUserIdProfile(short domainId) throws DataServerException;
	
	Map<String, Object> getTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException;
	
	boolean setTargetUserIdProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException;
	
	boolean removeTargetUserIdProfile(short sid, byte languageType, String method) throws DataServerException;
	
	List<Object> listTargetGuidProfile(short domainId) throws DataServerException;
	
	Map<String, Object> getTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException;
	
	boolean setTargetGuidProfile(short sid, byte languageType, String method, boolean retStatus, int[] paramIndex, int[] insList) throws DataServerException;
	
	boolean removeTargetGuidProfile(short sid, byte languageType, String method) throws DataServerException;
	
	List<Map<String, Object>> getProfileAPIList(short domainId) throws DataServerException;
	
	/**
	 * An API entry is keyed by languageType and methodPattern, and removeProfileAPI takes the same
	 * pair.
	 */
	boolean setProfileAPI(short sid, byte languageType, String methodPattern, String apiName) throws DataServerException;
	
	boolean removeProfileAPI(short sid, byte languageType, String methodPattern) throws DataServerException;
	
	/**
	 * Returns a raw TLIST, while getProfileAPIList returns maps.
	 */
	TLIST getApiSettingList(short domainId) throws DataServerException;
	
	/**
	 * txid and time select the errors; stime and etime are not sent.
	 */
	List<Map<String, Object>> getXViewErrorList(short sid, long txid, long stime, long etime, long time) throws DataServerException;
	
	/**
	 * Takes a stime and etime range with the profile data and a type byte, and returns one
	 * formatted entry per profile.
	 */
	PiDataFormat[] formatProfile(short sid, long stime, long etime, PiData[] profiles, byte xtype) throws DataServerException;
	
}
