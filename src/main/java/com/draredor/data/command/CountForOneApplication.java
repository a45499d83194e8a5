/*
 * A count paired with an application name, as a serializable result.
 */
package com.draredor.data.command;

import java.io.Serializable;

public class CountForOneApplication implements Serializable {
	public String applicationName;
	public int count;
}
