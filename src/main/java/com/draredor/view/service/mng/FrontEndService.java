/*
 * Contract for front-end settings kept on a data server: getting and setting the per-language
 * return URLs, and listing, adding and removing monitored URL patterns bound to instance oids;
 * every method may throw DataServerException.
 */
package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;

import java.util.List;
import java.util.Map;

public interface FrontEndService {
	
	public Map<String, String> getFrontEndRetrunUrl(short sid) throws DataServerException;
	
	public void setFrontEndRetrunUrl(short sid, String url_java, String url_net, String url_php) throws DataServerException;
	
	public List<Object> getFrontEndMonitoringUrlList(short sid) throws DataServerException;
	
	public void setFrontEndMonitoringUrl(short sid, String url, int[] oids) throws DataServerException;
	
	public void removeFrontEndMonitoringUrl(short sid, String url) throws DataServerException;

}
