/*
 * Declares thread-inspection lookups in two forms: local calls without a server id, and remote
 * calls keyed by a short sid that may throw DataServerException.
 */
package com.draredor.view.service.self;

import com.draredor.view.core.nio.DataServerException;

import jennifer.lang.TABLE;
import jennifer.lang.TMAP;

public interface ThreadDiagnosisService {

	TMAP getThreadDetail(long tid);
	TABLE getThreadList();
	TABLE getThreadDetailList();

	TMAP getThreadDetail(short sid, long tid) throws DataServerException;
	TABLE getThreadList(short sid) throws DataServerException;
	TABLE getThreadDetailList(short sid) throws DataServerException;

}
