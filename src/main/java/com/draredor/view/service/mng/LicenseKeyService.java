/*
 * License-key operations against the data server selected by sid: list as a TABLE, save, remove by
 * file name, and apply, with the booleans reporting an OK reply.
 */
package com.draredor.view.service.mng;

import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.domain.LicenseKey;

import jennifer.lang.TABLE;

public interface LicenseKeyService {
	
	public TABLE list(short sid) throws DataServerException;

	public boolean save(short sid, LicenseKey licenseKey) throws DataServerException;

	public boolean remove(short sid, String fileName) throws DataServerException;

	public boolean apply(short sid) throws DataServerException;
	
}
