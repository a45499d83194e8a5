/*
 * Returns a TABLE for one sid, command code and sub-command byte.
 */
package com.draredor.view.service.mng;

import jennifer.lang.TABLE;

public interface DataCmdCheckService {
	TABLE get(short sid, short command, byte subCommand);
}
