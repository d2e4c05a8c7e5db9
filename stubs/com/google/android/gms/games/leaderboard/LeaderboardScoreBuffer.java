package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

/**
 * Stand-in for Google Play games services' buffer of loaded scores.
 */
public class LeaderboardScoreBuffer {

	private final ArrayList<LeaderboardScore> scores;

	LeaderboardScoreBuffer(ArrayList<LeaderboardScore> scores) {

		this.scores = scores;
	}

	public int getCount() {

		return scores.size();
	}

	public LeaderboardScore get(int position) {

		return scores.get(position);
	}

	public void close() {
	}
}
