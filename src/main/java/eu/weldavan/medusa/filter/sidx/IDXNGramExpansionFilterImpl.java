package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * Filter that counts, for each MWU in a window, the MWU in word1 together with the word directly
 * to its right in word2, so that the two read in order extend the MWU by one word.
 */
public class IDXNGramExpansionFilterImpl extends AbstractIDXFilter {
	@Override
	public void init() throws ConfigurationException {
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
