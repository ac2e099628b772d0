package eu.weldavan.medusa.filter.sidx;

/**
 * Filter that extracts 2-grams to the right of the center
 * from a window: each word with its right neighbour, the count of IDXNeighbourhoodFilterImpl,
 * with the settings of this class's own category.
 */
public class IDXRightBiGramFilterImpl extends IDXNeighbourhoodFilterImpl {
}
