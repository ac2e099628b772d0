package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.store.CooccurrenceTypeKey;

import java.util.HashSet;

/**
 * Format type <em>sidx</em> filter that counts the sentence co-occurrences: each distinct pair of
 * two selected words at different places of a sentence, in both orders, once per sentence.
 */
public class IDXSentenceFilterImpl extends AbstractIDXFilter {
	/**
	 * Keys of the current sentence; cleared per sentence, so a pair is counted once in it.
	 */
	protected HashSet<CooccurrenceTypeKey> objBOWCooccurrence = null;
	protected int intKeySize = 0;
	@Override
	public void init() throws ConfigurationException {
		super.init();
		objBOWCooccurrence=new HashSet<CooccurrenceTypeKey>();
		intKeySize=objFormat.getKeySize();
	}
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
		N++;
		CooccurrenceTypeKey objKey=null;
		objBOWCooccurrence.clear();
		for (long i = intSentenceStart; i <= intSentenceEnd; i+=4) {
			if(!isSelectedWord(aryWindow, getNewPosition(i)))
			{
				continue;
			}
			for (long j = intSentenceStart; j <= intSentenceEnd; j+=4) {
				if(j!=i&&isSelectedWord(aryWindow, getNewPosition(j)))
				{
					objKey = new CooccurrenceTypeKey();
					objKey.arKeys=new byte[intKeySize];
					System.arraycopy(aryWindow, getNewPosition(i), objKey.arKeys, intWord1Format[0], intWord1Length);
					System.arraycopy(aryWindow, getNewPosition(j), objKey.arKeys, intWord2Format[0], intWord2Length);
					objBOWCooccurrence.add(objKey);
				}
			}
		}
		for (CooccurrenceTypeKey objDistinctKey : objBOWCooccurrence) {
			objStore.increment(objDistinctKey.arKeys);
		}
	}
}
