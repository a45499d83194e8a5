package com.draredor.data.viewdata;

import java.io.Serializable;

import jennifer.lang.profile.PiData;

/**
 * resultOrNull is null when the transaction was not found.
 */
public class GetActiveProfileResponse implements Serializable {
	public Result resultOrNull;

	public static class Result implements Serializable {
		public boolean active;
		public PiData[] profilesOrEmpty;
	}
}
