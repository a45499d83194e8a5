package com.draredor.view.service.perf;

import com.draredor.view.core.nio.DataServerException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface DeployDataService {

	/**
	 * Months are passed as int, while the results are keyed by Date.
	 */
	Map<Date, Integer> searchMonthlyDeployCount(short parameterDomain, int startMonth, int endMonth, List<Integer> hashes) throws DataServerException;

	List<Map<String, Object>> searchRangeDeployList(short parameterDomain, long startDate, long endDate, List<Long> list, String prefix, List<Integer> objectIds) throws DataServerException;

	List<Map<String, Object>> searchEventFileName(short parameterDomain, long startTime, long endTime, long interval, String filename, List<Integer> objectIds) throws DataServerException;

	List<Map<String, Object>> searchModifiedResource(short parameterDomain, long stime, long etime) throws DataServerException;

	List<Map<String, Object>> getResourceModifiedDirectories(short parameterDomain) throws DataServerException;

	/**
	 * The included and the two excluded directory lists are separate parameters; the boolean
	 * reports the outcome of the save.
	 */
	boolean saveResourceModifiedDirectory(short parameterDomain, int oid, int limit_portion, long remove_time, boolean original_mode, List<String> dirs, List<String> exluded_dirs, List<String> top_exluded_dirs) throws DataServerException;

	/**
	 * Removal is keyed only by oid within the given domain.
	 */
	boolean removeResourceModifiedDirectory(short parameterDomain, int oid) throws DataServerException;
}
