package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games services' leaderboard variants. The stand-in keeps one list of
 * scores whatever the variant.
 */
public final class LeaderboardVariant {

	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_SOCIAL = 1;
}
