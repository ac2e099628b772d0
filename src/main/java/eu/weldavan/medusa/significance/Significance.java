package eu.weldavan.medusa.significance;

import eu.weldavan.medusa.config.Configuration;

/**
 * A measure of how significant a co-occurrence is.
 */
public interface Significance extends Configuration {

	/**
	 * @param k
	 *            frequency of the co-occurrence
	 * @param na
	 *            frequency of the first word
	 * @param nb
	 *            frequency of the second word
	 * @return the significance
	 */
	public double computeASDouble(int k, int na, int nb);
}
