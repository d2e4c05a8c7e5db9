package com.google.android.gms.games;

/**
 * Stand-in for Google Play games services' status codes.
 */
public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
}
