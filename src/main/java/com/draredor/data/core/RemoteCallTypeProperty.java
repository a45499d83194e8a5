package com.draredor.data.core;

import jennifer.core.RemoteCallTypeDef;

public class RemoteCallTypeProperty {
	/**
	 * Whether calls of this kind carry the remote call key to the callee, so that the caller's and
	 * the callee's transactions can be joined: HTTP(S) calls and custom method calls.
	 */
	public static boolean isRemoteCallKeyConnectible(byte remoteCallType) {
		return remoteCallType == RemoteCallTypeDef.HTTP || remoteCallType == RemoteCallTypeDef.HTTPS
				|| remoteCallType == RemoteCallTypeDef.CUSTOM_METHOD;
	}
}
