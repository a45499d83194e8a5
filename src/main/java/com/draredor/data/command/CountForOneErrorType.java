/*
 * A count paired with an error type code, as a serializable result.
 */
package com.draredor.data.command;

import java.io.Serializable;

public class CountForOneErrorType implements Serializable {
	public short type;
	public int count;
}
