// ランキングの一行：820m と 1224km/h の表に共通

public class hdRank{
	String name ;
	/**
	 * Shown in the ranking with two decimals.
	 */
	double gtime ;		// s
}
