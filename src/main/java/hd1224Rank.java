// 1224km/h ランキングの一行

public class hd1224Rank extends hdRank{
	/**
	 * Shown cut to whole metres, six columns wide, in the ranking.
	 */
	double gpos ;		// m
}
