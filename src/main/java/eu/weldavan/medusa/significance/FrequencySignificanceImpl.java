package eu.weldavan.medusa.significance;

/**
 * <p>
 * The frequency of the co-occurrence itself: k.
 * </p>
 */
public class FrequencySignificanceImpl implements Significance {

	public void init() {
	}

	public double computeASDouble(int k, int na, int nb) {
		return k;
	}
}
