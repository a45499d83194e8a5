/*
 * Holds immutable error search conditions: the error types, an optional application name key, and
 * whether only transaction-related errors count.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class ErrorListSearchCondition implements Serializable {
	public final List<Short> errorTypes;
	/**
	 * A boxed Integer, so null can stand for no application key.
	 */
	public final Integer applicationNameKeyOrNull;
	public final boolean onlyTransactionRelevant;

	public ErrorListSearchCondition(List<Short> errorTypes, Integer applicationNameKeyOrNull, boolean onlyTransactionRelevant) {
		this.errorTypes = errorTypes;
		this.applicationNameKeyOrNull = applicationNameKeyOrNull;
		this.onlyTransactionRelevant = onlyTransactionRelevant;
	}
}
