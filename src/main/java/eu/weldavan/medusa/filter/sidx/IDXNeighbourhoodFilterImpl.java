package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

/**
 * Filter that counts the direct neighbours of a window: each selected word in word1 with the
 * selected word right of it in word2, so that the two read in order as in the text.
 */
public class IDXNeighbourhoodFilterImpl extends AbstractIDXFilter {
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
		int intPosWord1;
		int intPosWord2;
		byte[] aryKeys=new byte[objFormat.getKeySize()];
		// i < end keeps the right neighbour at i+4 at or before intSentenceEnd.
		for (long i = intSentenceStart; i < intSentenceEnd; i=i+4) {
			N++;
			N2++;
			intPosWord1=getNewPosition(i);
			intPosWord2=getNewPosition(i+4);
			if(isSelectedWord(aryWindow, intPosWord1)&&isSelectedWord(aryWindow, intPosWord2))
			{
				System.arraycopy(aryWindow, intPosWord1, aryKeys, intWord1Format[0], intWord1Length);
				System.arraycopy(aryWindow, intPosWord2, aryKeys, intWord2Format[0], intWord2Length);
				objStore.increment(aryKeys);
			}
		}
	}
}
