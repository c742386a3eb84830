// 820m ランキングの一行

public class hd820Rank extends hdRank{
	/**
	 * Shown cut to whole km/h, four columns wide, in the ranking.
	 */
	double vel ;		// top speed , km/h
}
