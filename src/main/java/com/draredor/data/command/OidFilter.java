/*
 * Selects the objects of one otype whose ids are in oids; serializable.
 */
package com.draredor.data.command;

import java.io.Serializable;
import java.util.Set;

public class OidFilter implements Serializable {
	public final byte otype;
	public final Set<Integer> oids;

	public OidFilter(byte otype, Set<Integer> oids) {
		this.otype = otype;
		this.oids = oids;
	}
}
