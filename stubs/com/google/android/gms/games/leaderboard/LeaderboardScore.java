/*
 * Rank is always "1" and the display score is the bare number, unlike the real class, whose values
 * come formatted from the server.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for a Google Play games services score: the one local player's, so it ranks first.
 */
public class LeaderboardScore {

	private final Player holder;
	private final long rawScore;
	private final String scoreTag;
	private final long timestampMillis;

	LeaderboardScore(Player holder, long rawScore, String scoreTag) {

		this.holder = holder;
		this.rawScore = rawScore;
		this.scoreTag = scoreTag;
		timestampMillis = System.currentTimeMillis();
	}

	public String getDisplayRank() {

		return "1";
	}

	public String getDisplayScore() {

		return String.valueOf(rawScore);
	}

	public long getRawScore() {

		return rawScore;
	}

	public String getScoreHolderDisplayName() {

		return holder.getDisplayName();
	}

	public Player getScoreHolder() {

		return holder;
	}

	public long getTimestampMillis() {

		return timestampMillis;
	}

	public String getScoreTag() {

		return scoreTag;
	}
}
