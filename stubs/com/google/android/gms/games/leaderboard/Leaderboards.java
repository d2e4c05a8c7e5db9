package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

/**
 * Stand-in for Google Play games services' leaderboards. It keeps, for the process, what the
 * game's server would: the local player's best score per leaderboard, with its tag.
 */
public class Leaderboards {

	private static final HashMap<String, LeaderboardScore> bestScores = new HashMap<String, LeaderboardScore>();

	public static class LoadScoresResult {

		private final Leaderboard leaderboard;
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(Leaderboard leaderboard, LeaderboardScoreBuffer scores) {

			this.leaderboard = leaderboard;
			this.scores = scores;
		}

		public Status getStatus() {

			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public Leaderboard getLeaderboard() {

			return leaderboard;
		}

		public LeaderboardScoreBuffer getScores() {

			return scores;
		}
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score, String scoreTag) {

		LeaderboardScore best = bestScores.get(leaderboardId);
		if (best == null || score > best.getRawScore())
			bestScores.put(leaderboardId, new LeaderboardScore(client.getPlayer(), score, scoreTag));
	}

	/**
	 * The best scores, best first, at most maxResults of them: here the one player's, if any.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {

		ArrayList<LeaderboardScore> top = new ArrayList<LeaderboardScore>();
		if (bestScores.containsKey(leaderboardId) && maxResults > 0)
			top.add(bestScores.get(leaderboardId));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new Leaderboard(leaderboardId), new LeaderboardScoreBuffer(top)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {

		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}
}
