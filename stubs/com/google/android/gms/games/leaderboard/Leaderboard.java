package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for a Google Play games services leaderboard, known here by its id alone.
 */
public class Leaderboard {

	private final String leaderboardId;

	Leaderboard(String leaderboardId) {

		this.leaderboardId = leaderboardId;
	}

	public String getLeaderboardId() {

		return leaderboardId;
	}
}
