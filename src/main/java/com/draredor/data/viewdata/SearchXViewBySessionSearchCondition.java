/*
 * Immutable, serializable condition holding only a long search session value.
 */
package com.draredor.data.viewdata;

import java.io.Serializable;

public class SearchXViewBySessionSearchCondition implements Serializable {
	public final long searchSession;

	public SearchXViewBySessionSearchCondition(long searchSession) {
		this.searchSession = searchSession;
	}
}
