/*
 * Counts every run of ten consecutive selected words in each sentence of the IDX file. init() adds
 * the key ranges of word3 to word10 to the word1 and word2 ranges that the superclass sets up. The
 * superclass's parse() then calls processWindow() once per sentence. For each start word,
 * processWindow() reads ten words from the two-block window. When all ten are selected, it copies
 * each word number into its own range of a key and increments that key in objStore.
 */
package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

/**
 * Filter that extracts 10-grams to the right of the center
 * from a window. 
 */
public class IDXRightDecoGramFilterImpl extends AbstractIDXFilter{
	/**
	 * Offset in the key (element 0) and byte length of words three to ten. init() fills them from
	 * objFormat, and processWindow() uses them to place each word.
	 */
	protected int[] intWord3Format=null;
	protected int intWord3Length=0;
	protected int[] intWord4Format=null;
	protected int intWord4Length=0;
	protected int[] intWord5Format=null;
	protected int intWord5Length=0;
	protected int[] intWord6Format=null;
	protected int intWord6Length=0;
	protected int[] intWord7Format=null;
	protected int intWord7Length=0;
	protected int[] intWord8Format=null;
	protected int intWord8Length=0;
	protected int[] intWord9Format=null;
	protected int intWord9Length=0;
	protected int[] intWord10Format=null;
	protected int intWord10Length=0;
	@Override
	public void init() throws ConfigurationException {
		// super.init() must run first because it creates objFormat, which the lookups below read;
		// it also sets up the store, the word selection and the window.
		super.init();
		try {
			intWord3Format=objFormat.getKeyRange("word3");
			intWord3Length=objFormat.getKeySize("word3");
			intWord4Format=objFormat.getKeyRange("word4");
			intWord4Length=objFormat.getKeySize("word4");
			intWord5Format=objFormat.getKeyRange("word5");
			intWord5Length=objFormat.getKeySize("word5");
			intWord6Format=objFormat.getKeyRange("word6");
			intWord6Length=objFormat.getKeySize("word6");
			intWord7Format=objFormat.getKeyRange("word7");
			intWord7Length=objFormat.getKeySize("word7");
			intWord8Format=objFormat.getKeyRange("word8");
			intWord8Length=objFormat.getKeySize("word8");
			intWord9Format=objFormat.getKeyRange("word9");
			intWord9Length=objFormat.getKeySize("word9");
			intWord10Format=objFormat.getKeyRange("word10");
			intWord10Length=objFormat.getKeySize("word10");
		} catch (FormatException e) {
			// A FormatException from any lookup is rethrown as the ConfigurationException that
			// init() declares.
			throw new ConfigurationException("FormatException: "+e.getMessage(),e);
		}
	}
	@Override
	protected void processWindow(byte[] aryWindow) throws HashException,	FormatException {
		int intPosWord1;
		int intPosWord2;
		int intPosWord3;
		int intPosWord4;
		int intPosWord5;
		int intPosWord6;
		int intPosWord7;
		int intPosWord8;
		int intPosWord9;
		int intPosWord10;
		// One key per sentence: each gram overwrites all ten word ranges before increment(), and
		// bytes outside those ranges stay zero.
		byte[] aryKeys=new byte[objFormat.getKeySize()];
		// Steps one 4-byte word, so 10-grams overlap. i < end-32 keeps the tenth word at i+36 at
		// or before intSentenceEnd. A 10-word sentence gives one gram; fewer words give none.
		for (long i = intSentenceStart; i < intSentenceEnd-(8*4); i=i+4) {
			// N and N2 count every start position looked at, selected or not; a 12-word sentence
			// adds three to each, and store() writes both as statistics.
			N++;
			N2++;
			// parse() only calls this for sentences lying in the two loaded blocks, so the
			// wrapped, shifted index getNewPosition() returns points at this word's low bytes in
			// the window.
			intPosWord1=getNewPosition(i);
			intPosWord2=getNewPosition(i+4);
			intPosWord3=getNewPosition(i+8);
			intPosWord4=getNewPosition(i+12);
			intPosWord5=getNewPosition(i+16);
			intPosWord6=getNewPosition(i+20);
			intPosWord7=getNewPosition(i+24);
			intPosWord8=getNewPosition(i+28);
			intPosWord9=getNewPosition(i+32);
			intPosWord10=getNewPosition(i+36);
			// All ten words must be selected. The && chain stops at the first unselected one.
			if(isSelectedWord(aryWindow, intPosWord1)&&isSelectedWord(aryWindow, intPosWord2)&&isSelectedWord(aryWindow, intPosWord3)&&isSelectedWord(aryWindow, intPosWord4)&&isSelectedWord(aryWindow, intPosWord5)&&isSelectedWord(aryWindow, intPosWord6)&&isSelectedWord(aryWindow, intPosWord7)&&isSelectedWord(aryWindow, intPosWord8)&&isSelectedWord(aryWindow, intPosWord9)&&isSelectedWord(aryWindow, intPosWord10))
			{
				// With 3-byte words intWordShift is 1, so each copy reads bytes 1 to 3 of the
				// 4-byte big-endian word.
				System.arraycopy(aryWindow, intPosWord1, aryKeys, intWord1Format[0], intWord1Length);
				System.arraycopy(aryWindow, intPosWord2, aryKeys, intWord2Format[0], intWord2Length);
				System.arraycopy(aryWindow, intPosWord3, aryKeys, intWord3Format[0], intWord3Length);
				System.arraycopy(aryWindow, intPosWord4, aryKeys, intWord4Format[0], intWord4Length);
				System.arraycopy(aryWindow, intPosWord5, aryKeys, intWord5Format[0], intWord5Length);
				System.arraycopy(aryWindow, intPosWord6, aryKeys, intWord6Format[0], intWord6Length);
				System.arraycopy(aryWindow, intPosWord7, aryKeys, intWord7Format[0], intWord7Length);
				System.arraycopy(aryWindow, intPosWord8, aryKeys, intWord8Format[0], intWord8Length);
				System.arraycopy(aryWindow, intPosWord9, aryKeys, intWord9Format[0], intWord9Length);
				System.arraycopy(aryWindow, intPosWord10, aryKeys, intWord10Format[0], intWord10Length);
				// Overlapping grams each count once: an 11-word sentence increments words 1–10 and
				// words 2–11.
				objStore.increment(aryKeys);
			}
		}
	}
}
