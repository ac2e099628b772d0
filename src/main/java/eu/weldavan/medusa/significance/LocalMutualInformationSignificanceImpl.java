package eu.weldavan.medusa.significance;

/**
 * <p>
 * Local mutual information: the mutual information weighted by the frequency of the
 * co-occurrence, k log2(k n / (na nb)), n the number of sentences.
 * </p>
 */
public class LocalMutualInformationSignificanceImpl extends MutualInformationSignificanceImpl {

	public double computeASDouble(int k, int na, int nb) {
		return k * super.computeASDouble(k, na, nb);
	}
}
