/*
 * Chooses the ProfileAction for a profile record by switching on its numeric type code and casting
 * the record to the matching class. The type field and the runtime class must therefore agree, or
 * the cast throws ClassCastException.
 */
package com.draredor.view.web.profile;

import jennifer.lang.profile.PiDBMessage;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiError;
import jennifer.lang.profile.PiException;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiFile;
import jennifer.lang.profile.PiMessage;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiSocket;
import jennifer.lang.profile.PiSql;
import jennifer.lang.profile.PiSqlFetch;
import jennifer.lang.profile.PiThread;

public class ProfileActionFactory {
	public static ProfileAction create(PiData profile) {
		switch (profile.type) {
			case 16:
				return PiMethodAction.create((PiMethod) profile);
			case 1:
				return PiErrorAction.create((PiError) profile);
			case -96:
				return PiExceptionAction.create((PiException) profile);
			case 48:
				return PiSqlAction.create((PiSql) profile);
			case 64:
				return PiSqlFetchAction.create((PiSqlFetch) profile);
			// The method-return, method-parameter and section actions are built without the
			// record, so nothing is cast for these codes.
			case -32:
				return PiMethodReturnAction.create();
			case -48:
				return PiMethodParamAction.create();
			case 80:
				return PiMessageAction.create((PiMessage) profile);
			case 96:
				return PiDbMessageAction.create((PiDBMessage) profile);
			case -112:
				return PiSocketAction.create((PiSocket) profile);
			case -128:
				return PiFileAction.create((PiFile) profile);
			case -80:
				return PiThreadAction.create((PiThread) profile);
			case 32:
				return PiExternalCallAction.create((PiExternalCall) profile);
			case 112:
				return PiSectionAction.create();
			// Type -64 throws as well, but with no message, unlike the default case below.
			case -64:
				throw new RuntimeException();

			// Any other code fails at once, naming both the type value and the record's simple
			// class name.
			default:
				throw new RuntimeException("Action is not defined for profile. type=" + profile.type + ", class="
						+ profile.getClass().getSimpleName());
		}
	}
}
