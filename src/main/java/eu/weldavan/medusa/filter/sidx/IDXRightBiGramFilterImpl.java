package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * Filter that extracts 2-grams to the right of the center
 * from a window. 
 */
public class IDXRightBiGramFilterImpl extends AbstractIDXFilter {
	@Override
	public void init() throws ConfigurationException {
		// objFormat has to be loaded before the key ranges below can be read from it.
		config();
		loadFormatImpl();
		loadStore();
		loadFilterComponent();
		try {
			intWord1Format=objFormat.getKeyRange("word1");
			intWord1Length=objFormat.getKeySize("word1");
			intWord2Format=objFormat.getKeyRange("word2");
			intWord2Length=objFormat.getKeySize("word2");
		} catch (FormatException e) {
			throw new ConfigurationException("FormatException: "+e.getMessage(),e);
		}
		idxFileSize=new File(ConfigurationContainer.getIDXFileName()).length();
		HARD_DISC_BLOCK_BITS=(int)Math.round((Math.log(HARD_DISC_BLOCK)/Math.log(2)));
		intLoadedBlocks=new int[2];
		MAPPING_MASK=2*HARD_DISC_BLOCK-1;
	}
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
		int intPosWord1;
		int intPosWord2;
		byte[] aryKeys=new byte[objFormat.getKeySize()];
		// Steps one 4-byte word, so 2-grams overlap. i < end keeps the second word at i+4 at or
		// before intSentenceEnd.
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
