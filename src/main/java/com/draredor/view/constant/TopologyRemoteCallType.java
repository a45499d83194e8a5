package com.draredor.view.constant;

import jennifer.core.RemoteCallTypeDef;

/**
 * How the topology map shows an outgoing remote call: calls to a database are drawn as DB nodes.
 */
public class TopologyRemoteCallType {

	public static boolean isDBType(byte remoteCallType) {
		return remoteCallType == RemoteCallTypeDef.DB;
	}
}
