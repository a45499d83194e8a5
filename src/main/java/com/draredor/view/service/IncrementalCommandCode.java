/*
 * Holds a data-server command's first-level code, together with the second-level codes used to
 * create a search session and to fetch its next page.
 */
package com.draredor.view.service;

public class IncrementalCommandCode {

	public final short level1;
	public final byte level2Create;
	public final byte level2Get;
	
	
	public IncrementalCommandCode(short level1, byte level2Create, byte level2Get) {
		this.level1 = level1;
		this.level2Create = level2Create;
		this.level2Get = level2Get;
	}
}
