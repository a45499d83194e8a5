/*
 * Implements the license-key operations as single calls with command 701, told apart by subcodes
 * 10, 20, 30 and 40. list returns the reply decoded as a TABLE. save, remove and apply return the
 * reply packet's isOK flag, so a reply that is not OK yields false.
 */
package com.draredor.view.service.mng;

import com.draredor.handler.PacketUtil;
import com.draredor.view.core.nio.DataServerCommandCaller;
import com.draredor.view.core.nio.DataServerException;
import com.draredor.view.core.nio.DeprecatedResponsePacket;
import com.draredor.view.domain.LicenseKey;

import jennifer.lang.STRING;
import jennifer.lang.TABLE;
import jennifer.lang.TMAP;
import jennifer.net.CommandRequest;

import org.springframework.stereotype.Service;

@Service
public class LicenseKeyServiceImpl implements LicenseKeyService {

	@Override
	public TABLE list(short sid) throws DataServerException {
		CommandRequest commandRequest = new CommandRequest((short) 701, (byte) 10, new byte[0]);
		DeprecatedResponsePacket response = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return PacketUtil.getDataAsTABLE(response);
	}

	@Override
	public boolean save(short sid, LicenseKey licenseKey) throws DataServerException {
		// The payload is whatever TMAP LicenseKey.toMap builds, serialized as it is.
		CommandRequest commandRequest = new CommandRequest((short) 701, (byte) 20, licenseKey.toMap().toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return res.isOK();
	}

	@Override
	public boolean remove(short sid, String fileName) throws DataServerException {
		TMAP param = new TMAP();
		// Removal is keyed by file name under the "file" entry.
		param.put("file", new STRING(fileName));
		CommandRequest commandRequest = new CommandRequest((short) 701, (byte) 30, param.toBytes());
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return res.isOK();
	}

	@Override
	public boolean apply(short sid) throws DataServerException {
		// Like list, this sends an empty payload.
		CommandRequest commandRequest = new CommandRequest((short) 701, (byte) 40, new byte[0]);
		DeprecatedResponsePacket res = DataServerCommandCaller.callResponsePacket(sid, commandRequest, 30*1000);
		return res.isOK();
	}

}
