/*
 * Immutable, serializable pair of flags that separately switch collection of inline SQL parameters
 * and of bound SQL parameters.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class SqlParameterCollectionConfig implements Serializable {
	public final boolean collectInlineParameter;
	public final boolean collectBoundParameter;

	public SqlParameterCollectionConfig(boolean collectInlineParameter, boolean collectBoundParameter) {
		this.collectInlineParameter = collectInlineParameter;
		this.collectBoundParameter = collectBoundParameter;
	}
}
