/*
 * Declares a monthly statistic lookup that compares the searched month with the month before it.
 */
package com.draredor.view.service.statistic;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.Search;

import java.util.Map;

public interface MonthlyService {
	Map<String,Object> findWithBefore(Search search) throws DataServerException;
}
