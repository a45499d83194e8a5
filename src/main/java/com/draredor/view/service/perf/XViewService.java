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

/**
 * Queries on X-View transaction data and on profile targets for a domain. Every method can fail
 * with DataServerException.
 */
public interface XViewService {

	List<TransactionViewData> searchByTimeRange(short domainId, int[] oids, long startTime, long endTime) throws DataServerException;
	
	/**
	 * Returns a future instead of waiting for the records of the given keys.
	 */
	ViewDataResponseFuture<List<TransactionViewData>> searchKeys(short domainId, long startTime, long endTime, long[] keys) throws DataServerException;
	
	TransactionViewData searchByTxid(short domainId, long startTime, long endTime, long txid) throws DataServerException;

	/**
	 * Overload of searchByTxid that takes no endTime.
	 */
	TransactionViewData searchByTxid(short domainId, long startTime, long txid) throws DataServerException;

	/**
	 * Caller and receiver lookups take the same remoteCallKey and startTime, one for each side of
	 * a remote call.
	 */
	TransactionViewData searchCallerByRemoteCallKey(short domainId, long startTime, String remoteCallKey) throws DataServerException;

	TransactionViewData searchReceiverByRemoteCallKey(short domainId, long startTime, String remoteCallKey) throws DataServerException;

	List<TransactionViewData> searchByGuidList(short domainId, long startTime, byte[] guids) throws DataServerException;
	
	/**
	 * guids is a single byte array, not a list of ids. This overload adds an endTime.
	 */
	List<TransactionViewData> searchByGuidList(short domainId, long startTime, long endTime, byte[] guids) throws DataServerException;
	
	/**
	 * Returns the raw TMAP rather than a TransactionViewData.
	 */
	TMAP searchByTxidClient(short domainId, long startTime, long endTime, long txid) throws DataServerException;
	
	Map<String, Object> getProfileV2(short domainId, long startTime, long endTime, long txid) throws DataServerException;
	
	List<Object> listTargetMethodProfile(short domainId, boolean isExclusive) throws DataServerException;
	
	Map<String, Object> getTargetMethodProfile(short domainId, boolean isExclusive, byte type, String methodName, byte mode) throws DataServerException;
	
	/**
	 * Takes the same type, methodName and mode keys that the get and remove methods use.
	 */
	boolean setTargetMethodProfile(short domainId, boolean isExclusive, byte type, String methodName, byte mode, boolean isEnabled, int[] instanceOids, int[] businessOids, String[] names) throws DataServerException;
	
	boolean removeTargetMethodProfile(short domainId, boolean isExclusive, byte type, String methodName, byte mode) throws DataServerException;
	
	List<Object> listTargetUserIdProfile(short domainId) throws DataServerException;
	
	Map<String, Object> getTargetUserIdProfile(short domainId, byte type, String userId) throws DataServerException;
	
	boolean setTargetUserIdProfile(short domainId, byte type, String userId, boolean isEnabled, int[] instanceOids, int[] businessOids) throws DataServerException;
	
	boolean removeTargetUserIdProfile(short domainId, byte type, String userId) throws DataServerException;
	
	List<Object> listTargetGuidProfile(short domainId) throws DataServerException;
	
	Map<String, Object> getTargetGuidProfile(short domainId, byte type, String guid) throws DataServerException;
	
	boolean setTargetGuidProfile(short domainId, byte type, String guid, boolean isEnabled, int[] instanceOids, int[] businessOids) throws DataServerException;
	
	boolean removeTargetGuidProfile(short domainId, byte type, String guid) throws DataServerException;
	
	List<Map<String, Object>> getProfileAPIList(short domainId) throws DataServerException;
	
	boolean setProfileAPI(short domainId, byte type, String apiName, String url) throws DataServerException;
	
	boolean removeProfileAPI(short domainId, byte type, String apiName) throws DataServerException;
	
	TLIST getApiSettingList(short domainId) throws DataServerException;
	
	/**
	 * offset and limit page through the errors found between startTime and endTime.
	 */
	List<Map<String, Object>> getXViewErrorList(short domainId, long startTime, long endTime, long offset, long limit) throws DataServerException;
	
	PiDataFormat[] formatProfile(short domainId, long startTime, long endTime, PiData[] profiles, byte option) throws DataServerException;
	
}
