package com.google.android.gms.games;

import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Google Play games services' entry point.
 */
public final class Games {

	public static final Leaderboards Leaderboards = new Leaderboards();
}
