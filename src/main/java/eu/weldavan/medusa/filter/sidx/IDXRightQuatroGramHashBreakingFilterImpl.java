package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * This filter collects frequencies for 4-tuples and right-oriented 4-grams.
 * The 4-grams are calculated hash-breaking!
 */
public class IDXRightQuatroGramHashBreakingFilterImpl extends AbstractIDXFilter {
    // word3
    protected int[] intWord3Format = null;
    /**
     * This holds the byte count copied for word3. It stays 0 until init sets it. Only element 0 of
     * each format array is used, as the word's offset in the key.
     */
    protected int intWord3Length = 0;
    // word4
    protected int[] intWord4Format = null;
    protected int intWord4Length = 0;

    /**
     * initialize filter-specific stuff;
     * will be called immediately before processing starts
     *
     * @throws ConfigurationException in case of configuration errors
     */
    public void init() throws ConfigurationException {
        // filter initialization
        config();
        // This must run before the key lookups, which read objFormat.
        loadFormatImpl();
        loadStore();
        loadFilterComponent();
        // get key information for filter
        try {
            // All four names from word1 to word4 must exist in the format. A missing one aborts
            // init through the catch below.
            intWord1Format = objFormat.getKeyRange("word1");
            intWord1Length = objFormat.getKeySize("word1");
            intWord2Format = objFormat.getKeyRange("word2");
            intWord2Length = objFormat.getKeySize("word2");
            intWord3Format = objFormat.getKeyRange("word3");
            intWord3Length = objFormat.getKeySize("word3");
            intWord4Format = objFormat.getKeyRange("word4");
            intWord4Length = objFormat.getKeySize("word4");
        } catch (FormatException e) {
            throw new ConfigurationException("FormatException: " + e.getMessage(), e);
        }
        // get IDX file size
        idxFileSize = new File(ConfigurationContainer.getIDXFileName()).length();

        // This is the rounded base-2 logarithm of the block size, so 4096 gives 12.
        HARD_DISC_BLOCK_BITS = (int) Math.round(Math.log(HARD_DISC_BLOCK) / Math.log(2));
        intLoadedBlocks = new int[2];
        // For example, 4096 gives 8191. This is an all-ones mask only when HARD_DISC_BLOCK is a
        // power of two.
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

        // loop over all n-tuples
        for (long i = intSentenceStart; i < (intSentenceEnd - 8); i = i + 16) {
            // increment counter
            N++;
            // The counters grow once per 16 bytes, which is about a quarter of the overlapping
            // filter's count.
            N2++;
            // consider right shift (and replace for boundary IDX words)
            intPosWord1 = getNewPosition(i);
            // The step of 16 is four words of 4. The tuple i to i+12 is followed by one starting
            // at i+16, so tuples never share a word.
            intPosWord2 = getNewPosition(i + 4);
            intPosWord3 = getNewPosition(i + 8);
            intPosWord4 = getNewPosition(i + 12);

            // take only selected n-tuples
            if (isSelectedWord(aryWindow, intPosWord1)
                    && isSelectedWord(aryWindow, intPosWord2)
                    && isSelectedWord(aryWindow, intPosWord3)
                    && isSelectedWord(aryWindow, intPosWord4)) {
                // create key-set from original data
                System.arraycopy(aryWindow, intPosWord1,
                        aryKeys, intWord1Format[0], intWord1Length);
                // aryKeys is reused. Each accepted tuple overwrites all four slots before
                // increment.
                System.arraycopy(aryWindow, intPosWord2,
                        aryKeys, intWord2Format[0], intWord2Length);
                System.arraycopy(aryWindow, intPosWord3,
                        aryKeys, intWord3Format[0], intWord3Length);
                System.arraycopy(aryWindow, intPosWord4,
                        aryKeys, intWord4Format[0], intWord4Length);
                // increment frequency for key-set
                objStore.increment(aryKeys);
            }
        }
    }
}
