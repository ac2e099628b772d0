package eu.weldavan.medusa.significance;

/**
 * <p>
 * Dice coefficient: 2k / (na + nb), with k the frequency of the co-occurrence and na, nb the
 * frequencies of the two words. It lies between 0 and 1.
 * </p>
 */
public class DiceSignificanceImpl implements Significance {

	public void init() {
	}

	public double computeASDouble(int k, int na, int nb) {
		return 2.0 * k / ((double) na + nb);
	}
}
