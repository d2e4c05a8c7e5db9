package it.galsatia.redbitsdk;

/**
 * The app's settings. All values are placeholders, to be replaced by the game's own.
 */
public class RBAppConstants {

	public static final String kTrackingID = "UA-00000000-1";

	public static final String kPublisherID = "RedBit";
	public static final String kPublisherStoreUrl = "market://search?q=pub:RedBit";

	public static final String kAdMobBannerID = "ca-app-pub-0000000000000000/0000000000";
	public static final String kAdMobInterstitialID = "ca-app-pub-0000000000000000/1111111111";
	public static final String kUnityAdsGameID = "0000000";

	public static final String[] kIABItemsIDs = { "remove_ads", "coins_pack" };

	/** The game's "leaderboard" values are indexes into this array. */
	public static final String[] kLeaderboardsIDAndroid = { "best_score_leaderboard", "total_coins_leaderboard" };
}
