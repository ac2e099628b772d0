package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

/**
 * Filter that counts, for each MWU in a window, the MWU in word1 together with the word directly
 * to its right in word2, so that the two read in order extend the MWU by one word.
 */
public class IDXNGramExpansionFilterImpl extends AbstractIDXFilter {
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
		long longRealWordPos;
		int intWordPos;
		byte[] aryKeys=new byte[objFormat.getKeySize()];
		N++;
		N2++;
		for (int h=0;h<intCountOfMWU;h++)
		{
			// the word right of the MWU's last word
			longRealWordPos=intSentenceStart+4*(aryMWU[h][1]+1);
			intWordPos=getNewPosition(longRealWordPos);
			if(longRealWordPos<=intSentenceEnd&&isSelectedWord(aryWindow, intWordPos))
			{
				System.arraycopy(getWordNumberAsByteArray(aryMWU[h][2]), 0, aryKeys, intWord1Format[0], intWord1Length);
				System.arraycopy(aryWindow, intWordPos, aryKeys, intWord2Format[0], intWord2Length);
				objStore.increment(aryKeys);
			}
		}
	}
}
