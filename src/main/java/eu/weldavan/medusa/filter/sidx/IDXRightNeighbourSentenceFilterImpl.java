package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.store.CooccurrenceTypeKey;

import java.util.Iterator;

/**
 * Format type <em>sidx</em> filter that counts the distinct co-occurrences <br>
 * 
 * <em>of each two words inside the window</em>, <br>
 *  
 * <em>between each MWU and each word to the right of it</em> and <br>
 *
 * <em>between each two MWUs</em> of the window.
 */

//TODO Do we only need Co-occurence-Pairs like (wx,wy) with x<y ?
// It would save memory!
public class IDXRightNeighbourSentenceFilterImpl extends IDXSentenceFilterImpl{
	/* (non-Javadoc)
	 * @see eu.weldavan.medusa.filter.sidx.AbstractIDXFilter#processWindow(byte[])
	 */
	@Override
	protected void processWindow(byte[] aryWindow)
			throws HashException, FormatException {
		// Counted once per window.
		N++;
		int intWordNumber1;
		int intWordNumber2;
		CooccurrenceTypeKey objKey=null;
		objBOWCooccurrence.clear();
		// Co-Occurrences of each two words in the window		
		for (long i = intSentenceStart; i<intSentenceEnd; i+=4) {
			for (long j = i + 4; j <= intSentenceEnd; j+=4) {
				intWordNumber1=getInt(aryWindow, getNewPosition(i));
				intWordNumber2=getInt(aryWindow, getNewPosition(j));
				if(isSelectedWord(intWordNumber1)&&isSelectedWord(intWordNumber2))
				{
					// A fresh key array per pair: the set keeps references, so reusing one buffer
					// would change keys already added.
					objKey = new CooccurrenceTypeKey();
					objKey.arKeys=new byte[intKeySize];
					System.arraycopy(aryWindow, getNewPosition(i), objKey.arKeys, intWord1Format[0], intWord1Length);
					System.arraycopy(aryWindow, getNewPosition(j), objKey.arKeys, intWord2Format[0], intWord2Length);
					objBOWCooccurrence.add(objKey);
				}
			}
		}
		// Co-Occurrences of each MWU and the words to the right of it
		int h;
		int intPosMWUEnd;
		for (h=0;h<intCountOfMWU;h++)
		{
			// For example, an MWU at relative index 2 gives (2+1)*4 = 12 bytes after
			// intSentenceStart.
			intPosMWUEnd=aryMWU[h][1]+1; // +1 is for first word right of this MWU
			intPosMWUEnd=intPosMWUEnd*4;
			intPosMWUEnd+=intSentenceStart;
			for (long i = intPosMWUEnd; i <= intSentenceEnd; i+=4) {
				intWordNumber1=getInt(aryWindow, getNewPosition(i));
				if(isSelectedWord(intWordNumber1))
				{
					objKey = new CooccurrenceTypeKey();
					objKey.arKeys=new byte[intKeySize];
					// Here the MWU goes in slot word1 and the word in slot word2.
					System.arraycopy(getWordNumberAsByteArray(aryMWU[h][2]), 0, objKey.arKeys, intWord1Format[0], intWord1Length);
					System.arraycopy(aryWindow, getNewPosition(i), objKey.arKeys, intWord2Format[0], intWord2Length);
					objBOWCooccurrence.add(objKey);
				}
			}
		}		
		// Co-Occurrences of each two MWUs, ordered by position
		for (int i = 0; i < intCountOfMWU; i++) {
			for (int j = 0; j < intCountOfMWU; j++) {
				// Keeps each MWU pair once, with the earlier-starting MWU in slot word1. MWUs at
				// the same position are never paired.
				if(aryMWU[i][1]<aryMWU[j][1])
				{
					objKey = new CooccurrenceTypeKey();
					objKey.arKeys=new byte[intKeySize];
					System.arraycopy(getWordNumberAsByteArray(aryMWU[i][2]), 0, objKey.arKeys, intWord1Format[0], intWord1Length);
					System.arraycopy(getWordNumberAsByteArray(aryMWU[j][2]), 0, objKey.arKeys, intWord2Format[0], intWord2Length);
					objBOWCooccurrence.add(objKey);
				}
			}
		}			
		// Each collected key is incremented exactly once for this window.
		Iterator<CooccurrenceTypeKey> objDistinctCooc=objBOWCooccurrence.iterator();
		while(objDistinctCooc.hasNext())
		{
			objStore.increment(objDistinctCooc.next().arKeys);
        }
		
	}
}
