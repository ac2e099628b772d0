package eu.weldavan.medusa.config;

/**
 * <p>
 * This class allocates globale hash properties for simple natural language
 * processing tasks. The hash value contains only the frequency.<br/>
 * </p>
 * 
 */
public class NGramMemoryAllocatorImpl extends
		AbstractMemoryAllocatorImpl implements Configuration {

	/**
	 * how many tokens to building an ngram
	 */
	private int intNumberOfWords;

	/**
	 * set default number of tokens to zero
	 */
	public NGramMemoryAllocatorImpl() {
		// With 0 words, the dataset size below is only the frequency width and the key loop in
		// setConfigProperties writes no key properties.
		intNumberOfWords = 0;
	}

	/**
	 * <p>
	 * This method processes memory allocation<br/>
	 * </p>
	 */
	protected void processHashAllocation() throws ConfigurationException {

		/**
		 * calc jvm max size -> without free mem
		 */
		longJVMMaxSize -= intFreeMemory;
		longJVMMaxSize = (long) (longJVMMaxSize * 0.75);

		int intRAMHashStart = 1;

		/**
		 * disable array cache for ngram hash
		 */
		this.enableArrayCache = false;

		// calc blocks and bucketsize for ram usage
		this.intFreqSizeOfRAMHash = calcBytes(intFrequency[intRAMHashStart]);
		// A frequency width of 0 disables the RAM hash, and intDataSetsPerBucket is then set to 0
		// further down.
		if (this.intFreqSizeOfRAMHash > 0) {
			// A dataset holds one word number per token plus the frequency. Example: 3 × 4 + 2 =
			// 14 bytes.
			intSizeOfDataSetRAMHash = intNumberOfWords * intSizeOfWordNumbers
					+ intFreqSizeOfRAMHash;
		} else {
			/**
			 * if we have no ram usage
			 */
			intSizeOfDataSetRAMHash = 0;
			this.enableRAMHashCache = false;
		}

		// calc jvm bucket size
		BLOCKS = calcBLOCKS();

		// calc size of the hashtable (array and rammemory)
		BLOCK_SIZE = calcBLOCKSIZE();

		/**
		 * We have to take care about different run environments because of
		 * different overhead.
		 */
		String strArchModel = System.getProperty("sun.arch.data.model", "64");
		// Per-block array overhead in bytes: 20 on a 32-bit JVM, otherwise 32, which includes the
		// default "64".
		int intArrayOverhead = 32;
		if (strArchModel != null) {
			if ("32".equals(strArchModel)) {
				intArrayOverhead = 20;
			}
		}
		intArrayOverhead = intArrayOverhead * BLOCKS;
		longJVMMaxSize -= intArrayOverhead;

		// calc jvm bucket size (without array and ram users)
		int intSizePerBucket = (int) (longJVMMaxSize / BLOCKS);

		// Guards against dividing by a dataset size of 0 when the RAM hash was disabled above.
		if (this.enableRAMHashCache) {
			intDataSetsPerBucket = intSizePerBucket / intSizeOfDataSetRAMHash;
		} else {
			intDataSetsPerBucket = 0;
		}
	}

	/**
	 * <p>
	 * Only for testing purposes.<br/>
	 * </p>
	 * 
	 * @param args
	 *            command line parameter
	 */
	public static void main(String[] args) {
		try {
			MemoryAllocator objMemAllo = new NGramMemoryAllocatorImpl();
			objMemAllo.init();
			objMemAllo.allocateHash();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see eu.weldavan.medusa.config.AbstractConfigurationImpl.setConfigProperties()
	 */
	protected void setConfigProperties() {

		/**
		 * set jconfig properties
		 */
		setGlobalProperty("enableArrayCache", Boolean
				.toString(enableArrayCache));
		setGlobalProperty("enableRAMHashCache", Boolean
				.toString(enableRAMHashCache));
		setGlobalProperty("BLOCKS", Integer.toString(BLOCKS));
		setGlobalProperty("BLOCK_SIZE", Integer.toString(BLOCK_SIZE));
		setProperty("intDataSetsPerBucket", Integer
				.toString(intDataSetsPerBucket),
				"eu.weldavan.medusa.hash.RAMHashImpl");
		setProperty("intArrayEntries", Integer.toString(intArrayEntries),
				"eu.weldavan.medusa.hash.OneDimensionArrayHashImpl");

		// Keys are numbered from 1 to intNumberOfWords and named word1 to wordN, each sized by
		// intSizeOfWordNumbers.
		for (int i = 1; i <= intNumberOfWords; i++) {
			setProperty("key." + i + ".name", "word" + i,
					"eu.weldavan.medusa.format.DefaultFormatImpl");

			setProperty("key." + i + ".size", Integer
					.toString(intSizeOfWordNumbers),
					"eu.weldavan.medusa.format.DefaultFormatImpl");
		}

		setProperty("value.size.arrayhash", Integer
				.toString(intFreqSizeOfArrayHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("value.size.ramhash", Integer
				.toString(intFreqSizeOfRAMHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("value.size.dischash", Integer
				.toString(intFreqSizeOfDiscHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");

	}
}
