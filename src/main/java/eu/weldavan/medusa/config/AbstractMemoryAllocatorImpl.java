package eu.weldavan.medusa.config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.jconfig.Category;

/**
 * <p>
 * Common part of the memory allocators. init() reads the settings and the word frequencies file
 * (one line per word: word number, a tab and its frequency; word 1 is the most frequent);
 * allocateHash() computes the hash layout, stores it in the configuration and prints it.
 * </p>
 * 
 * @see eu.weldavan.medusa.config.MemoryAllocator
 */
public abstract class AbstractMemoryAllocatorImpl extends AbstractConfigurationImpl implements MemoryAllocator {

	/**
	 * Number of blocks when the configuration names none.
	 */
	public static final int DEFAULT_BLOCKS = 1000;

	protected long longJVMMaxSize = 0;
	protected int intFreeMemory = DEFAULT_FREE_MEMORY;
	protected boolean enableArrayCache = false;
	protected boolean enableRAMHashCache = true;
	protected int intArrayEntries = 0;
	/**
	 * Frequency of each word by word number, for the TOP_X_FREQUENCIES most frequent words.
	 */
	protected int[] intFrequency = null;
	protected int intNumberOfWordNumbers = 0;
	protected int intSizeOfWordNumbers = 0;
	protected int intFreqSizeOfArrayHash = 0;
	protected int intFreqSizeOfRAMHash = 0;
	protected int intFreqSizeOfDiscHash = 0;
	protected int intSizeOfDataSetRAMHash = 0;
	protected int intSizeOfDataSetDiscHash = 0;
	protected int BLOCKS = 0;
	protected int BLOCK_SIZE = 0;
	protected int intDataSetsPerBucket = 0;

	public void init() throws ConfigurationException {
		config();
		longJVMMaxSize = calcJVMSize();
		String strFileName = ConfigurationContainer.getWordFrequenciesFileName();
		intFrequency = new int[TOP_X_FREQUENCIES + 1];
		long longTokens = 0;
		try {
			BufferedReader objReader = new BufferedReader(new FileReader(strFileName));
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				String[] strSplit = strLine.split("\t");
				if (strSplit.length < 2) {
					continue;
				}
				int intWordNumber = Integer.parseInt(strSplit[0].trim());
				int intWordFrequency = Integer.parseInt(strSplit[1].trim());
				if (intWordNumber <= TOP_X_FREQUENCIES) {
					intFrequency[intWordNumber] = intWordFrequency;
				}
				intNumberOfWordNumbers = Math.max(intNumberOfWordNumbers, intWordNumber);
				longTokens += intWordFrequency;
			}
			objReader.close();
		} catch (IOException e) {
			throw new ConfigurationException("Word frequencies file cannot be read: " + strFileName, e);
		} catch (NumberFormatException e) {
			throw new ConfigurationException("Word frequencies file " + strFileName + " is malformed: "
					+ e.getMessage(), e);
		}
		intSizeOfWordNumbers = calcBytes(intNumberOfWordNumbers);
		intFreqSizeOfArrayHash = calcBytes(intFrequency[1]);
		// no count can exceed the number of tokens
		intFreqSizeOfDiscHash = calcBytes((int) Math.min(longTokens, Integer.MAX_VALUE));
		intSizeOfDataSetDiscHash = 2 * intSizeOfWordNumbers + intFreqSizeOfDiscHash;
	}

	public void allocateHash() throws ConfigurationException {
		processHashAllocation();
		// the format holds exactly the keys that setConfigProperties() stores
		Category objFormat = ConfigurationContainer.getCategory("eu.weldavan.medusa.format.DefaultFormatImpl");
		for (String strName : objFormat.getProperties().stringPropertyNames()) {
			if (strName.startsWith("key.")) {
				objFormat.setProperty(strName, null);
			}
		}
		setConfigProperties();
		showHashConfig();
	}

	protected abstract void processHashAllocation() throws ConfigurationException;

	protected abstract void setConfigProperties();

	/**
	 * Number of bytes that hold the value: 0 for 0, at most 4.
	 */
	protected int calcBytes(int intValue) {
		int intBytes = 0;
		while (intValue != 0) {
			intValue >>>= 8;
			intBytes++;
		}
		return intBytes;
	}

	/**
	 * The configured number of blocks, or DEFAULT_BLOCKS.
	 */
	protected int calcBLOCKS() {
		return BLOCKS > 0 ? BLOCKS : DEFAULT_BLOCKS;
	}

	/**
	 * Bytes of the memory budget that fall on one block.
	 */
	protected int calcBLOCKSIZE() {
		return (int) Math.min(longJVMMaxSize / calcBLOCKS(), Integer.MAX_VALUE);
	}

	/**
	 * As many of the most frequent words as a quarter of the budget holds in a square array,
	 * between MIN_ARRAY_ENTRIES and MAX_ARRAY_ENTRIES.
	 */
	protected int calcArrayHashEntries() {
		long longEntries = (long) Math.sqrt(longJVMMaxSize / 4 / Math.max(1, intFreqSizeOfArrayHash));
		return (int) Math.max(MIN_ARRAY_ENTRIES, Math.min(MAX_ARRAY_ENTRIES, longEntries));
	}

	protected int calcArrayHashSize() {
		return intArrayEntries * intArrayEntries * intFreqSizeOfArrayHash;
	}

	protected long calcRAMHashSize() {
		return enableRAMHashCache ? (long) BLOCKS * intDataSetsPerBucket * intSizeOfDataSetRAMHash : 0;
	}

	protected long calcJVMSize() {
		return Runtime.getRuntime().maxMemory();
	}

	protected String calcOutputFormat() {
		return "%,d";
	}

	/**
	 * Prints the hash layout.
	 */
	protected void showHashConfig() {
		Locale objLocale = new Locale(System.getProperty("user.language", "en"));
		ConfigurationContainer.println("\nMEDUSA'S HASH CONFIGURATION");
		ConfigurationContainer.println("intSizeOfWordNumbers\t\t: " + String.format(objLocale, calcOutputFormat(), intSizeOfWordNumbers));
		ConfigurationContainer.println("intFreqSizeOfArrayHash\t\t: " + String.format(objLocale, calcOutputFormat(), intFreqSizeOfArrayHash)
				+ (enableArrayCache ? "" : " (disabled)"));
		ConfigurationContainer.println("intFreqSizeOfRAMHash\t\t: " + String.format(objLocale, calcOutputFormat(), intFreqSizeOfRAMHash)
				+ (enableRAMHashCache ? "" : " (disabled)"));
		ConfigurationContainer.println("intFreqSizeOfDiscHash\t\t: " + String.format(objLocale, calcOutputFormat(), intFreqSizeOfDiscHash));
		ConfigurationContainer.println("BLOCKS \t\t\t\t: " + String.format(objLocale, calcOutputFormat(), BLOCKS));
		ConfigurationContainer.println("BLOCK_SIZE\t\t\t: " + String.format(objLocale, calcOutputFormat(), BLOCK_SIZE));
		ConfigurationContainer.println("intArrayEntries\t\t\t: " + String.format(objLocale, calcOutputFormat(), intArrayEntries)
				+ (enableArrayCache ? "" : " (disabled)"));
		ConfigurationContainer.println("intDataSetsPerBucket\t\t: " + String.format(objLocale, calcOutputFormat(), intDataSetsPerBucket)
				+ (enableRAMHashCache ? "" : " (disabled)"));
		ConfigurationContainer.println("array hash size \t\t: " + String.format(objLocale, calcOutputFormat(), calcArrayHashSize()));
		ConfigurationContainer.println("ram hash size\t\t\t: " + String.format(objLocale, calcOutputFormat(), calcRAMHashSize()) + "\n");
	}
}
