/*
 * Declares requests on an agent's loaded classes and objects, filtered by include and exclude
 * class strings and a top count. Also declares a realtime dump request and a load request, both of
 * which carry a dump file name.
 */
package com.draredor.view.service.agent;

import com.draredor.view.core.nio.DataServerException;

import java.util.List;

public abstract interface JvmTiJniService
{
  abstract public String getLoadedClassList(short sid, int agent, String includeClass, String excludeClass, int topCount) throws DataServerException;

	abstract public List<String> getLoadedObjectList(short sid, int agent, String includeClass, String excludeClass, int topCount) throws DataServerException;

	abstract public String getLoadedObjectLimit(short sid, int agent, int limit, int topCount, String includeClass) throws DataServerException;
	
	abstract public boolean dumpRealtime(short sid, int agent, String dumpFileName, int topCount, int depth, String includeClass) throws DataServerException;
	
	abstract public String loadRealtimeDumpData(short sid, int agent, String dumpFileName) throws DataServerException;
}
