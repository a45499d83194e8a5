/*
 * Treats a packet as a valid response only if its data has at least two bytes and the first value
 * that TypeUtil.next decodes is a nonzero number.
 */
package com.draredor.view.core.nio;

import com.draredor.handler.AbstractPacket;

import jennifer.lang.TYPE;
import jennifer.lang.TypeUtil;

/**
 * 응답 데이터 중 숫자값이 0.0인 값은 비정상응답으로 처리한다.
 */
@Deprecated
public class DeprecatedResponsePacket extends AbstractPacket {
	public int seq;
	
	public boolean isOK() {
		return isOK(data);
	}
	
	public static boolean isOK(byte[] data) {
		if (data == null || data.length < 2) {
			return false;
		}
		TYPE value = TypeUtil.next(data, 0);
		return value != null ? value.getNumberValue() != 0.0f : false;
	}
}
