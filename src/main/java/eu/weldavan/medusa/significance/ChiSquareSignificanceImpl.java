package eu.weldavan.medusa.significance;

/**
 * <p>
 * Pearson's chi-square of the 2x2 contingency table of two words in n sentences:
 * </p>
 * 
 * <pre>
 *             b         not b
 *   a         k         na - k
 *   not a     nb - k    n - na - nb + k
 * 
 *   chi2 = n (k (n - na - nb + k) - (na - k)(nb - k))^2 / (na (n - na) nb (n - nb))
 *        = n (k n - na nb)^2 / (na (n - na) nb (n - nb))
 * </pre>
 * 
 * <p>
 * n is the number of sentences: the lines of the tokenized sentence file, read by init(). A table
 * with an empty row or column (a word in no sentence or in every one) gives 0.
 * </p>
 */
public class ChiSquareSignificanceImpl extends AbstractSentenceSignificance {

	public double computeASDouble(int k, int na, int nb) {
		double n = longSentences;
		double dblDiff = k * n - (double) na * nb;
		double dblMargins = (double) na * (n - na) * nb * (n - nb);
		return dblMargins == 0 ? 0 : n * dblDiff * dblDiff / dblMargins;
	}
}
