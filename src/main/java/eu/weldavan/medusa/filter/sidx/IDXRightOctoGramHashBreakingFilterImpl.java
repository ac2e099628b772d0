/*
 * Counts how often eight-word tuples of selected IDX words occur. Unlike the sliding variant, it
 * advances 32 positions per step, so consecutive tuples never share a word and each IDX position
 * falls into at most one tuple. init() must run first: it performs the inherited setup, reads each
 * word's offset and length in the store key, and sets the block constants. processWindow maps the
 * eight positions of each tuple into the window with getNewPosition. When every word is selected,
 * it builds one key from their bytes and increments its count in objStore.
 */
package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * This filter collects frequencies for right-oriented 8-grams.
 * The 8-tuples are calculated hash-breaking!
 */
public class IDXRightOctoGramHashBreakingFilterImpl extends AbstractIDXFilter {
    // word3
    protected int[] intWord3Format = null;
    /**
     * For word3 to word8, element 0 of each Format array is the byte offset of that word in the
     * store key and the Length field is its byte count; word1 and word2 use inherited fields set
     * the same way.
     */
    protected int intWord3Length = 0;
    // word4
    protected int[] intWord4Format = null;
    protected int intWord4Length = 0;
    // word5
    protected int[] intWord5Format = null;
    protected int intWord5Length = 0;
    // word6
    protected int[] intWord6Format = null;
    protected int intWord6Length = 0;
    // word7
    protected int[] intWord7Format = null;
    protected int intWord7Length = 0;
    // word8
    protected int[] intWord8Format = null;
    protected int intWord8Length = 0;

    /**
     * initialize filter-specific stuff;
     * will be called immediately before processing starts
     *
     * @throws ConfigurationException in case of configuration errors
     */
    public void init() throws ConfigurationException {
        // filter initialization
        config();
        loadFormatImpl();
        loadStore();
        loadFilterComponent();
        // get key information for filter
        try {
            // processWindow reads element 0 of every one of these arrays, so they must be filled
            // before it runs.
            intWord1Format = objFormat.getKeyRange("word1");
            intWord1Length = objFormat.getKeySize("word1");
            intWord2Format = objFormat.getKeyRange("word2");
            intWord2Length = objFormat.getKeySize("word2");
            intWord3Format = objFormat.getKeyRange("word3");
            intWord3Length = objFormat.getKeySize("word3");
            intWord4Format = objFormat.getKeyRange("word4");
            intWord4Length = objFormat.getKeySize("word4");
            intWord5Format = objFormat.getKeyRange("word5");
            intWord5Length = objFormat.getKeySize("word5");
            intWord6Format = objFormat.getKeyRange("word6");
            intWord6Length = objFormat.getKeySize("word6");
            intWord7Format = objFormat.getKeyRange("word7");
            intWord7Length = objFormat.getKeySize("word7");
            intWord8Format = objFormat.getKeyRange("word8");
            intWord8Length = objFormat.getKeySize("word8");
        } catch (FormatException e) {
            // Any lookup failure stops initialization as a configuration error that keeps the
            // format exception as its cause.
            throw new ConfigurationException("FormatException: " + e.getMessage(), e);
        }
        // get IDX file size
        idxFileSize = new File(ConfigurationContainer.getIDXFileName()).length();

        // Rounded base-2 exponent of the block size: 4096 gives 12 even if the division yields
        // 11.999999.
        HARD_DISC_BLOCK_BITS = (int) Math.round(Math.log(HARD_DISC_BLOCK) / Math.log(2));
        intLoadedBlocks = new int[2];
        // For a 4096 block the mask is 8191, low bits covering two blocks, matching the two slots
        // allocated in intLoadedBlocks.
        MAPPING_MASK = (2 * HARD_DISC_BLOCK) - 1;
    }

    /**
     * process currently loaded window content
     *
     * @param aryWindow the window content
     * @throws HashException
     * @throws FormatException
     */
    protected void processWindow(byte[] aryWindow) throws HashException, FormatException {
        // create key buffer
        final byte[] aryKeys = new byte[objFormat.getKeySize()];
        // the temporary positions
        int intPosWord1;
        int intPosWord2;
        int intPosWord3;
        int intPosWord4;
        int intPosWord5;
        int intPosWord6;
        int intPosWord7;
        int intPosWord8;

        // loop over all n-tuples
        for (long i = intSentenceStart; i < (intSentenceEnd - 24); i = i + 32) {
            // increment counter
            N++;
            // One count per disjoint tuple. Example with start 0 and end 100: i takes 0, 32 and
            // 64, then 96 fails 96 < 76, so the counters rise by 3, where the sliding filter would
            // count 19 tuples.
            N2++;
            // consider right shift (and replace for boundary IDX words)
            intPosWord1 = getNewPosition(i);
            // Offsets 4 to 28 fill the 32-position stride exactly, so the next tuple starts right
            // after this one's eighth word.
            intPosWord2 = getNewPosition(i + 4);
            intPosWord3 = getNewPosition(i + 8);
            intPosWord4 = getNewPosition(i + 12);
            intPosWord5 = getNewPosition(i + 16);
            intPosWord6 = getNewPosition(i + 20);
            intPosWord7 = getNewPosition(i + 24);
            intPosWord8 = getNewPosition(i + 28);

            // take only selected n-tuples
            if (isSelectedWord(aryWindow, intPosWord1)
                    && isSelectedWord(aryWindow, intPosWord2)
                    && isSelectedWord(aryWindow, intPosWord3)
                    && isSelectedWord(aryWindow, intPosWord4)
                    && isSelectedWord(aryWindow, intPosWord5)
                    && isSelectedWord(aryWindow, intPosWord6)
                    && isSelectedWord(aryWindow, intPosWord7)
                    && isSelectedWord(aryWindow, intPosWord8)) {
                // create key-set from original data
                System.arraycopy(aryWindow, intPosWord1,
                        aryKeys, intWord1Format[0], intWord1Length);
                // isSelectedWord short-circuits at the first rejected word, so the buffer is
                // written only for fully selected tuples. Slots are overwritten in place, and
                // bytes outside the word ranges stay zero.
                System.arraycopy(aryWindow, intPosWord2,
                        aryKeys, intWord2Format[0], intWord2Length);
                System.arraycopy(aryWindow, intPosWord3,
                        aryKeys, intWord3Format[0], intWord3Length);
                System.arraycopy(aryWindow, intPosWord4,
                        aryKeys, intWord4Format[0], intWord4Length);
                System.arraycopy(aryWindow, intPosWord5,
                        aryKeys, intWord5Format[0], intWord5Length);
                System.arraycopy(aryWindow, intPosWord6,
                        aryKeys, intWord6Format[0], intWord6Length);
                System.arraycopy(aryWindow, intPosWord7,
                        aryKeys, intWord7Format[0], intWord7Length);
                System.arraycopy(aryWindow, intPosWord8,
                        aryKeys, intWord8Format[0], intWord8Length);
                // increment frequency for key-set
                objStore.increment(aryKeys);
            }
        }
    }
}
