package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' status of a call.
 */
public class Status {

	private final int statusCode;

	public Status(int statusCode) {

		this.statusCode = statusCode;
	}

	public int getStatusCode() {

		return statusCode;
	}
}
