package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

/**
 * Filter that counts, for each MWU in a window, the MWU together with
 * the word directly to its right.
 */
public class IDXRightHigherNGramFilterImpl extends AbstractIDXFilter{
	/* (non-Javadoc)
	 * @see eu.weldavan.medusa.filter.sidx.AbstractIDXFilter#processWindow(byte[])
	 */
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException,
			FormatException {
		int h;
		long longRealMWUPos;
		long longRealWordPos;
		int intWordPos;
		byte[] aryKeys=new byte[objFormat.getKeySize()];
		// Counted once per window, even when it holds no MWU.
		N++;
		N2++;
		for (h=0;h<intCountOfMWU;h++)
		{
			// all is multiplied with 4 because of our Byte encoding of Integer.
			longRealMWUPos=intSentenceStart+4*(aryMWU[h][1]); //relative position of the MWU
			longRealWordPos=longRealMWUPos+4; // this is the word to the right
			getNewPosition(longRealMWUPos);// do not build any MWU if separator is missing
			intWordPos=getNewPosition(longRealWordPos);
			// An MWU on the last word has no right neighbour. The bound test runs first and skips
			// it.
			if(longRealWordPos<=intSentenceEnd&&isSelectedWord(aryWindow, intWordPos))
			{
				// Key order: the right neighbour goes in slot word1 and the MWU number in slot
				// word2.
				System.arraycopy(aryWindow, intWordPos, aryKeys, intWord1Format[0], intWord1Length);
				System.arraycopy(getWordNumberAsByteArray(aryMWU[h][2]), 0, aryKeys, intWord2Format[0], intWord2Length);
				objStore.increment(aryKeys);
			}
		}
	}
}
