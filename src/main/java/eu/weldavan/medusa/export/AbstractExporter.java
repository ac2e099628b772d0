package eu.weldavan.medusa.export;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.AbstractMemoryAllocatorImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.DefaultFormatImpl;
import eu.weldavan.medusa.hash.PersistentHashImpl;
import eu.weldavan.medusa.significance.Significance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Common part of the exporters. The settings come from config() by field name: the general
 * category (BLOCKS) and the category of the exporter class (strFlatFileSeperator,
 * boolReplaceWordNumbers, boolExportFrequency, boolSorting, intSortingOrder,
 * charSortingDirection, intAccuracy, ...). The load methods read the dataset format, the
 * persistent hash, the significance measures and the word files that an export needs.
 * </p>
 */
public abstract class AbstractExporter extends AbstractConfigurationImpl implements Exporter {

	/**
	 * Column separator that FileSort splits on; the configuration may write a tab as the two
	 * characters backslash and t.
	 */
	protected String strFlatFileSeperator = "\t";

	/**
	 * true: words are written as text; false: as their external (WSWN) word numbers.
	 */
	protected boolean boolReplaceWordNumbers = false;

	protected boolean boolExportFrequency = false;

	protected boolean boolSorting = false;

	/**
	 * Columns to sort by, counted from 0, in order.
	 */
	protected int[] intSortingOrder = null;

	/**
	 * Per sorted column 's' (as string) or 'i' (as integer), as FileSort takes them.
	 */
	protected char[] charSortingDirection = null;

	/**
	 * Where the sorted export goes: the export file unless export(String) sets it.
	 */
	protected String strOutputFile = null;

	/**
	 * Decimals of the significance values.
	 */
	protected int intAccuracy = 0;

	protected int intSizeOfKey = 0;

	protected int intSizeOfDiscHashValue = 0;

	protected int intSizeOfDataset = 0;

	protected int[] intKeyCoordinates = null;

	protected DefaultFormatImpl objFormat = null;

	protected PersistentHashImpl objDiscHash = null;

	protected int BLOCKS = 0;

	protected int intDataSetsPerBucket = 0;

	protected Significance objSignificance = null;

	/**
	 * null when CUTOFF_SIGNIFICANCE_IMPL is unset or empty.
	 */
	protected Significance objCutoffSignificance = null;

	/**
	 * External word number by local word number.
	 */
	protected int[] intWSWNMapping = null;

	protected HashMap<Integer, String> objWordNumbers = null;

	protected HashMap<Integer, Integer> objWordFrequencies = null;

	protected double dblThreshold = 0;

	protected int intFreqMinimumThreshold = 0;

	protected double dblCutoffThreshold = 0;

	protected int intFreqCutoffThreshold = 0;

	protected long longCoocTypes = 0;

	protected long longSigCoocTypes = 0;

	protected long longSigCoocTokens = 0;

	/**
	 * Reads the settings; the output file defaults to the export file.
	 */
	@Override
	public void config() throws ConfigurationException {
		super.config();
		if (strOutputFile == null) {
			strOutputFile = ConfigurationContainer.getExportFileName();
		}
	}

	protected void loadFormatImpl() {
		objFormat = new DefaultFormatImpl();
		objFormat.init();
	}

	/**
	 * Opens the persistent hash of the configured filter; BLOCKS 0 means the allocators' default.
	 * Needs the format.
	 */
	protected void loadDiscHash() {
		if (BLOCKS <= 0) {
			BLOCKS = AbstractMemoryAllocatorImpl.DEFAULT_BLOCKS;
		}
		objDiscHash = new PersistentHashImpl(ConfigurationContainer.getPersistentHashFileName(), BLOCKS,
				objFormat.getKeySize() + objFormat.getDiscHashValueSize());
	}

	/**
	 * Creates and initialises the measures named by SIGNIFICANCE_IMPL and CUTOFF_SIGNIFICANCE_IMPL.
	 */
	protected void loadSignificance() throws ConfigurationException {
		objSignificance = createSignificance(getGlobalProperty("SIGNIFICANCE_IMPL"));
		if (objSignificance == null) {
			throw new ConfigurationException("SIGNIFICANCE_IMPL is not set");
		}
		objCutoffSignificance = createSignificance(getGlobalProperty("CUTOFF_SIGNIFICANCE_IMPL"));
	}

	private Significance createSignificance(String strClassName) throws ConfigurationException {
		if (strClassName == null || strClassName.trim().length() == 0) {
			return null;
		}
		Significance objMeasure;
		try {
			objMeasure = (Significance) Class.forName(strClassName.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ConfigurationException("No significance measure: " + strClassName, e);
		}
		objMeasure.init();
		return objMeasure;
	}

	/**
	 * Reads the WSWN file (local\texternal) into intWSWNMapping.
	 */
	protected void loadWSWN() throws ConfigurationException {
		List<String[]> objLines = readColumns(ConfigurationContainer.getWSWNFileName());
		int intMaxWordNumber = 0;
		for (String[] strSplit : objLines) {
			intMaxWordNumber = Math.max(intMaxWordNumber, Integer.parseInt(strSplit[0]));
		}
		intWSWNMapping = new int[intMaxWordNumber + 1];
		for (String[] strSplit : objLines) {
			intWSWNMapping[Integer.parseInt(strSplit[0])] = Integer.parseInt(strSplit[1]);
		}
	}

	/**
	 * Reads the word numbers file (wordnumber\tword).
	 */
	protected void loadWordNumbers() throws ConfigurationException {
		objWordNumbers = new HashMap<Integer, String>();
		for (String[] strSplit : readColumns(ConfigurationContainer.getWordNumbersFileName())) {
			objWordNumbers.put(Integer.valueOf(strSplit[0]), strSplit[1]);
		}
	}

	protected String getWord(Integer objWordNumber) {
		return objWordNumbers.get(objWordNumber);
	}

	/**
	 * Reads the BOW frequencies file (wordnumber\tcount): per word the number of sentences that
	 * hold it.
	 */
	protected void loadWordFrequencies() throws ConfigurationException {
		objWordFrequencies = new HashMap<Integer, Integer>();
		for (String[] strSplit : readColumns(ConfigurationContainer.getBOWWordFrequenciesFileName())) {
			objWordFrequencies.put(Integer.valueOf(strSplit[0]), Integer.valueOf(strSplit[1]));
		}
	}

	/**
	 * The number of sentences that hold the word; 0 for an unknown word.
	 */
	protected int getWordFrequencies(Integer objWordNumber) {
		Integer objFrequency = objWordFrequencies.get(objWordNumber);
		return objFrequency == null ? 0 : objFrequency.intValue();
	}

	/**
	 * The first two tab separated fields of each line of a file, the first one trimmed.
	 */
	private List<String[]> readColumns(String strFileName) throws ConfigurationException {
		List<String[]> objLines = new ArrayList<String[]>();
		try {
			BufferedReader objReader = new BufferedReader(new InputStreamReader(new FileInputStream(strFileName),
					StandardCharsets.UTF_8));
			String strLine;
			try {
				while ((strLine = objReader.readLine()) != null) {
					String[] strSplit = strLine.split("\t");
					if (strSplit.length >= 2) {
						objLines.add(new String[] { strSplit[0].trim(), strSplit[1] });
					}
				}
			} finally {
				objReader.close();
			}
		} catch (IOException e) {
			throw new ConfigurationException("File cannot be read: " + strFileName, e);
		}
		return objLines;
	}

	protected void calcDataSetsPerBucket() {
		intDataSetsPerBucket = objDiscHash.getDataSetsPerBucket();
	}

	/**
	 * The big-endian number of 0 to 4 bytes.
	 */
	protected int getInt(byte[] aryBytes) {
		int intValue = 0;
		for (int i = 0; i < aryBytes.length; i++) {
			intValue = (intValue << 8) | (aryBytes[i] & 0xFF);
		}
		return intValue;
	}

	/**
	 * The word, or its external word number when words are not replaced.
	 */
	protected String getText(int intWordNumber) {
		return boolReplaceWordNumbers ? getWord(Integer.valueOf(intWordNumber)) : Integer
				.toString(intWSWNMapping[intWordNumber]);
	}

	/**
	 * Ends an export: an EmptyExportException when nothing passed (naming a missing hash file),
	 * else closes the hash and stores the statistics.
	 */
	protected void finishFlatFile(boolean isEmpty) throws IOException, EmptyExportException {
		if (isEmpty) {
			if (new File(ConfigurationContainer.getPersistentHashFileName()).exists()) {
				throw new EmptyExportException("EMPTY HASH ", "- - -");
			}
			throw new EmptyExportException("EMPTY HASH ", "Hash \""
					+ ConfigurationContainer.getPersistentHashFileName() + "\" not found");
		}
		objDiscHash.finishExport();
		setStatisticsProperty(getGlobalProperty("PARSER_FILTER_IMPL") + ".COOCCURRENCE_TYPES", Long
				.toString(longCoocTypes));
		setStatisticsProperty(getGlobalProperty("PARSER_FILTER_IMPL") + ".SIG_COOCCURRENCE_TYPES", Long
				.toString(longSigCoocTypes));
		setStatisticsProperty(getGlobalProperty("PARSER_FILTER_IMPL") + ".SIG_COOCCURRENCE_TOKENS", Long
				.toString(longSigCoocTokens));
	}
}
