package eu.weldavan.medusa.significance;

/**
 * <p>
 * Pointwise mutual information of two words in n sentences: log2(k n / (na nb)).
 * </p>
 * <p>
 * n is the number of sentences: the lines of the tokenized sentence file, read by init().
 * </p>
 */
public class MutualInformationSignificanceImpl extends AbstractSentenceSignificance {

	public double computeASDouble(int k, int na, int nb) {
		return Math.log((double) k * longSentences / ((double) na * nb)) / Math.log(2);
	}
}
