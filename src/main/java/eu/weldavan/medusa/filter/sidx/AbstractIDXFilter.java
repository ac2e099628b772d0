package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.filter.Filter;
import eu.weldavan.medusa.filter.component.AbstractFilterComponentImpl;
import eu.weldavan.medusa.format.DefaultFormatImpl;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.input.SentenceToIDX;
import eu.weldavan.medusa.store.DefaultStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Superclass of the filters over the IDX file (per sentence, each word's number as a 4-byte
 * big-endian int, then the int -1). parse() reads the file in blocks of HARD_DISC_BLOCK bytes into
 * a window of two blocks (block b lies in half b % 2), finds each sentence and the MWUs in it and
 * calls processWindow(), which counts keys in objStore. A sentence whose words spread over more
 * than two blocks (with its end marker) is skipped with a message.
 */
public abstract class AbstractIDXFilter extends AbstractConfigurationImpl implements Filter {

	/**
	 * Thresholds of the export of this filter's counts.
	 */
	protected double dblSignificanceThreshold = 0;
	protected int intMinimumFrequency = 0;
	protected double dblCutoffSignificanceThreshold = 0;
	protected int intCutoffMinimumFrequency = 0;

	protected DefaultFormatImpl objFormat = null;
	protected DefaultStoreImpl objStore = null;

	/**
	 * The selected word numbers of the parser filter component file; null: every word.
	 */
	protected BitSet objSelectedWords = null;

	/**
	 * Key range (element 0: offset in the key) and byte length of the first two words of a key.
	 */
	protected int[] intWord1Format = null;
	protected int intWord1Length = 0;
	protected int[] intWord2Format = null;
	protected int intWord2Length = 0;

	protected long idxFileSize = 0;

	/**
	 * Bytes of a block read from the IDX file; a power of two.
	 */
	protected int HARD_DISC_BLOCK = 65536;
	protected int HARD_DISC_BLOCK_BITS = 0;

	/**
	 * The block held in each half of the window.
	 */
	protected int[] intLoadedBlocks = null;

	/**
	 * Maps a file offset to its index in the window.
	 */
	protected int MAPPING_MASK = 0;

	/**
	 * File offsets of the first and the last word of the current sentence.
	 */
	protected long intSentenceStart = 0;
	protected long intSentenceEnd = 0;

	/**
	 * Counters of what the filter looked at.
	 */
	protected long N = 0;
	protected long N2 = 0;

	/**
	 * The MWUs of the current sentence: [h][0] index of the MWU's first word in the sentence, [h][1]
	 * index of its last word, [h][2] its word number.
	 */
	protected int[][] aryMWU = new int[8][3];
	protected int intCountOfMWU = 0;

	/**
	 * How far the index of a word is shifted right so that its low intWord1Length bytes start there.
	 */
	private int intWordShift = 0;

	/**
	 * The MWUs by their first word number: their word numbers, followed by the MWU's own number.
	 */
	private Map<Integer, List<int[]>> objMWUs = null;

	private int[] intSentence = new int[64];

	/**
	 * Reads the settings and checks HARD_DISC_BLOCK.
	 */
	@Override
	public void config() throws ConfigurationException {
		super.config();
		if (HARD_DISC_BLOCK < 4 || Integer.bitCount(HARD_DISC_BLOCK) != 1) {
			throw new ConfigurationException("HARD_DISC_BLOCK must be a power of two of at least 4: " + HARD_DISC_BLOCK);
		}
	}

	/**
	 * Set-up of a filter whose keys start with word1 and word2: settings, key format, store, word
	 * selection, the two words' key ranges and the window.
	 */
	public void init() throws ConfigurationException {
		config();
		loadFormatImpl();
		loadStore();
		loadFilterComponent();
		try {
			intWord1Format = objFormat.getKeyRange("word1");
			intWord1Length = objFormat.getKeySize("word1");
			intWord2Format = objFormat.getKeyRange("word2");
			intWord2Length = objFormat.getKeySize("word2");
		} catch (FormatException e) {
			throw new ConfigurationException("FormatException: " + e.getMessage(), e);
		}
		initWindow();
	}

	/**
	 * The IDX file's size and the window of two blocks over it.
	 */
	protected void initWindow() {
		idxFileSize = new File(ConfigurationContainer.getIDXFileName()).length();
		HARD_DISC_BLOCK_BITS = (int) Math.round(Math.log(HARD_DISC_BLOCK) / Math.log(2));
		intLoadedBlocks = new int[2];
		MAPPING_MASK = 2 * HARD_DISC_BLOCK - 1;
	}

	public double getSignificanceThreshold() {
		return dblSignificanceThreshold;
	}

	public int getMinimumFrequency() {
		return intMinimumFrequency;
	}

	public double getCutoffSignificanceThreshold() {
		return dblCutoffSignificanceThreshold;
	}

	public int getCutoffMinimumFrequency() {
		return intCutoffMinimumFrequency;
	}

	protected void loadFormatImpl() {
		objFormat = new DefaultFormatImpl();
		objFormat.init();
	}

	protected void loadStore() throws ConfigurationException {
		objStore = new DefaultStoreImpl(objFormat);
		objStore.init();
	}

	/**
	 * Reads the selection of words from the parser filter component file (one selected word number
	 * a line); without the file every word is selected.
	 */
	protected void loadFilterComponent() throws ConfigurationException {
		File objFile = new File(ConfigurationContainer.getParserFilterComponentFileName());
		objSelectedWords = null;
		if (!objFile.exists()) {
			return;
		}
		try {
			objSelectedWords = AbstractFilterComponentImpl.readSelection();
		} catch (IOException | NumberFormatException e) {
			throw new ConfigurationException("Parser filter component file cannot be read: " + objFile, e);
		}
	}

	/**
	 * Counts the keys of the current sentence, which lies in aryWindow from
	 * getNewPosition(intSentenceStart) to getNewPosition(intSentenceEnd).
	 */
	protected abstract void processWindow(byte[] aryWindow) throws HashException, FormatException;

	/**
	 * Runs processWindow() for every sentence of the IDX file.
	 */
	public void parse() throws HashException, FormatException, IOException {
		loadMWU();
		intWordShift = intWord1Length > 0 && intWord1Length < 4 ? 4 - intWord1Length : 0;
		byte[] aryWindow = new byte[2 * HARD_DISC_BLOCK];
		intLoadedBlocks[0] = -1;
		intLoadedBlocks[1] = -1;
		long longSentences = 0;
		long longSkipped = 0;
		long longStart = 0;
		InputStream objInput = new FileInputStream(ConfigurationContainer.getIDXFileName());
		try {
			for (long longPos = 0; longPos + 4 <= idxFileSize; longPos += 4) {
				int intBlock = (int) (longPos >> HARD_DISC_BLOCK_BITS);
				if (intLoadedBlocks[intBlock & 1] != intBlock) {
					// blocks come in order, so the next block of the file is the one needed
					objInput.readNBytes(aryWindow, (intBlock & 1) * HARD_DISC_BLOCK, HARD_DISC_BLOCK);
					intLoadedBlocks[intBlock & 1] = intBlock;
				}
				if (readInt(aryWindow, (int) (longPos & MAPPING_MASK)) != SentenceToIDX.SENTENCE_END) {
					continue;
				}
				if (longPos > longStart) {
					// the block of the end marker is loaded too, so the sentence and its marker must lie in two blocks
					if ((longPos >> HARD_DISC_BLOCK_BITS) - (longStart >> HARD_DISC_BLOCK_BITS) <= 1) {
						intSentenceStart = longStart;
						intSentenceEnd = longPos - 4;
						findMWU(aryWindow);
						processWindow(aryWindow);
						longSentences++;
						if (longSentences % 100000 == 0) {
							ConfigurationContainer.printR(longSentences + " sentences");
						}
					} else {
						longSkipped++;
						ConfigurationContainer.println("Sentence of " + ((longPos - longStart) / 4)
								+ " words skipped: longer than HARD_DISC_BLOCK allows");
					}
				}
				longStart = longPos + 4;
			}
		} finally {
			objInput.close();
		}
		ConfigurationContainer.println(longSentences + " sentences processed, " + longSkipped + " skipped");
	}

	/**
	 * Writes the counts to the persistent hash.
	 */
	public void store() throws HashException, IOException {
		objStore.store();
		objStore = null;
		setStatisticsProperty(getClass().getName() + ".N", Long.toString(N));
		setStatisticsProperty(getClass().getName() + ".N2", Long.toString(N2));
	}

	/**
	 * Index in the window of the word at the file offset, shifted so that the word number's low
	 * intWord1Length bytes start there.
	 */
	protected int getNewPosition(long filePos) {
		return (int) (filePos & MAPPING_MASK) + intWordShift;
	}

	/**
	 * The word number at an index that getNewPosition() gave.
	 */
	protected int getInt(byte[] aryWindow, int intPos) {
		int intNumber = 0;
		for (int k = intPos; k < intPos + 4 - intWordShift; k++) {
			intNumber = (intNumber << 8) | (aryWindow[k] & 0xff);
		}
		return intNumber;
	}

	protected boolean isSelectedWord(byte[] aryWindow, int intPos) {
		return isSelectedWord(getInt(aryWindow, intPos));
	}

	protected boolean isSelectedWord(int intWordNumber) {
		return objSelectedWords == null || (intWordNumber >= 0 && objSelectedWords.get(intWordNumber));
	}

	/**
	 * The word number in intWord2Length bytes, big-endian (word keys other than an inverted list's
	 * sentence number have the same length).
	 */
	protected byte[] getWordNumberAsByteArray(int intWordNumber) {
		byte[] aryNumber = new byte[intWord2Length];
		for (int k = intWord2Length - 1; k >= 0; k--) {
			aryNumber[k] = (byte) intWordNumber;
			intWordNumber >>>= 8;
		}
		return aryNumber;
	}

	private int readInt(byte[] aryWindow, int intIndex) {
		return ((aryWindow[intIndex] & 0xff) << 24) | ((aryWindow[intIndex + 1] & 0xff) << 16)
				| ((aryWindow[intIndex + 2] & 0xff) << 8) | (aryWindow[intIndex + 3] & 0xff);
	}

	/**
	 * Fills aryMWU with every selected MWU that the current sentence holds.
	 */
	private void findMWU(byte[] aryWindow) {
		intCountOfMWU = 0;
		if (objMWUs.isEmpty()) {
			return;
		}
		int intWords = (int) ((intSentenceEnd - intSentenceStart) / 4) + 1;
		if (intSentence.length < intWords) {
			intSentence = new int[2 * intWords];
		}
		for (int k = 0; k < intWords; k++) {
			intSentence[k] = readInt(aryWindow, (int) ((intSentenceStart + 4L * k) & MAPPING_MASK));
		}
		for (int k = 0; k < intWords; k++) {
			List<int[]> objCandidates = objMWUs.get(intSentence[k]);
			if (objCandidates == null) {
				continue;
			}
			for (int[] intMWU : objCandidates) {
				int intLength = intMWU.length - 1;
				int l = 0;
				while (l < intLength && k + l < intWords && intSentence[k + l] == intMWU[l]) {
					l++;
				}
				if (l == intLength && isSelectedWord(intMWU[intLength])) {
					if (intCountOfMWU == aryMWU.length) {
						int[][] aryLarger = new int[2 * aryMWU.length][3];
						System.arraycopy(aryMWU, 0, aryLarger, 0, aryMWU.length);
						aryMWU = aryLarger;
					}
					aryMWU[intCountOfMWU][0] = k;
					aryMWU[intCountOfMWU][1] = k + intLength - 1;
					aryMWU[intCountOfMWU][2] = intMWU[intLength];
					intCountOfMWU++;
				}
			}
		}
	}

	/**
	 * Reads the MWUs of MWU_FILE_NAME (the first tab field of a line, words joined by spaces) with
	 * the numbers of their words and their own from the word numbers file. MWUs of fewer than two
	 * words, or without numbers, are left out.
	 */
	private void loadMWU() throws IOException {
		objMWUs = new HashMap<Integer, List<int[]>>();
		String strMWUFileName = getGlobalProperty("MWU_FILE_NAME");
		if (strMWUFileName == null || !new File(strMWUFileName).isFile()) {
			return;
		}
		Set<String> objMWUStrings = new LinkedHashSet<String>();
		Set<String> objNeeded = new HashSet<String>();
		BufferedReader objReader = new BufferedReader(new FileReader(strMWUFileName, StandardCharsets.UTF_8));
		String strLine;
		while ((strLine = objReader.readLine()) != null) {
			String strMWU = strLine.split("\t")[0].trim();
			String[] strWords = strMWU.split(" ");
			if (strWords.length > 1) {
				objMWUStrings.add(strMWU);
				objNeeded.add(strMWU);
				for (String strWord : strWords) {
					objNeeded.add(strWord);
				}
			}
		}
		objReader.close();
		Map<String, Integer> objNumbers = new HashMap<String, Integer>();
		objReader = new BufferedReader(new FileReader(ConfigurationContainer.getWordNumbersFileName(), StandardCharsets.UTF_8));
		while ((strLine = objReader.readLine()) != null) {
			int intTab = strLine.indexOf('\t');
			if (intTab > 0 && objNeeded.contains(strLine.substring(intTab + 1))) {
				objNumbers.put(strLine.substring(intTab + 1), Integer.valueOf(strLine.substring(0, intTab).trim()));
			}
		}
		objReader.close();
		int intMWUs = 0;
		for (String strMWU : objMWUStrings) {
			String[] strWords = strMWU.split(" ");
			int[] intMWU = new int[strWords.length + 1];
			boolean boolNumbered = objNumbers.containsKey(strMWU);
			for (int l = 0; l < strWords.length && boolNumbered; l++) {
				boolNumbered = objNumbers.containsKey(strWords[l]);
				intMWU[l] = boolNumbered ? objNumbers.get(strWords[l]) : 0;
			}
			if (boolNumbered) {
				intMWU[strWords.length] = objNumbers.get(strMWU);
				objMWUs.computeIfAbsent(intMWU[0], k -> new ArrayList<int[]>()).add(intMWU);
				intMWUs++;
			}
		}
		ConfigurationContainer.println(intMWUs + " MWUs of " + strMWUFileName + " are looked for");
	}
}
