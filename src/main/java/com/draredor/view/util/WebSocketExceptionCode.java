/*
 * Short error codes 100–103 for data-server call failure, data-server down, runtime and JSON
 * errors.
 */
package com.draredor.view.util;

import jennifer.annotaion.ClientDef;

@ClientDef
public class WebSocketExceptionCode {
	public final static short dataServerCallFail = 100;
	public final static short dataServerDown = 101;
	public final static short runtime = 102;
	public final static short json = 103;
}
