package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface DeployDataService {

	/**
	 * Year and month are passed as int, while the results are keyed by Date.
	 */
	Map<Date, Integer> searchMonthlyDeployCount(short sid, int year, int month, List<Integer> instanceOids) throws DataServerException;

	List<Map<String, Object>> searchRangeDeployList(short sid, long stime, long etime, List<Long> keys, String filename, List<Integer> instanceOids) throws DataServerException;

	List<Map<String, Object>> searchEventFileName(short sid, long stime, long etime, long key, String filename, List<Integer> instanceOids) throws DataServerException;

	List<Map<String, Object>> searchModifiedResource(short sid, long collectTime, long key) throws DataServerException;

	List<Map<String, Object>> getResourceModifiedDirectories(short sid) throws DataServerException;

	/**
	 * The configured directories, allowed extensions and excluded directories are separate lists;
	 * the boolean reports the outcome of the save.
	 */
	boolean saveResourceModifiedDirectory(short sid, int oid, int checkDepth, long checkInterval, boolean enableHotDeploy, List<String> configuredDirs, List<String> allowedExts, List<String> excludeDirs) throws DataServerException;

	/**
	 * Removal is keyed only by oid within the given domain.
	 */
	boolean removeResourceModifiedDirectory(short sid, int oid) throws DataServerException;
}
