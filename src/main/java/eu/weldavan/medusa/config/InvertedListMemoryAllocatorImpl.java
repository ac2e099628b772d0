/*
 * Sizes the RAM hash for records that hold a word number, a 4-byte sentence number and a 1-byte
 * frequency, without an array cache. processHashAllocation takes 75% of the budget left after
 * intFreeMemory, works out the record size, BLOCKS and BLOCK_SIZE, and divides the budget per
 * block by the record size to get records per bucket. setConfigProperties publishes the results
 * along with fixed cache flags and a two-key record layout. showHashConfig prints the values using
 * the fields that allocation filled in.
 */
package eu.weldavan.medusa.config;

import java.util.Locale;

/**
 * <p>
 * This class allocates globale hash properties for inverted list tools<br/>
 * </p>
 * 
 */
public class InvertedListMemoryAllocatorImpl extends
		AbstractMemoryAllocatorImpl {

	/**
	 * number of bytes for a sentence number
	 */
	protected int intSizeOfSentenceNumber;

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
		// For example, a budget of 1,000,000,000 with intFreeMemory of 15,728,640 leaves
		// 984,271,360, and 75% of that is 738,203,520 bytes.
		longJVMMaxSize = (long) (longJVMMaxSize * 0.75);

		/**
		 * number of bytes for the sentence.
		 */
		intSizeOfSentenceNumber = 4;

		// This index is not used to read intFrequency here, because the frequency width is fixed
		// at 1 instead of being computed.
		int intRAMHashStart = 1;

		// calc blocks and bucketsize for ram usage
		intFreqSizeOfRAMHash = 1;
		// intFreqSizeOfRAMHash was just set to 1, so this condition is true and the else branch
		// does not run here.
		if (intFreqSizeOfRAMHash > 0) {
			// For example, 3-byte word numbers give 3 + 4 + 1 = 8 bytes per record.
			intSizeOfDataSetRAMHash = intSizeOfWordNumbers
					+ intSizeOfSentenceNumber + intFreqSizeOfRAMHash;
		} else {

			// if we have no ram usage
			intSizeOfDataSetRAMHash = 0;
			// This branch is what keeps a zero record size from being used, as the division at the
			// end of this method does not check the flag.
			enableRAMHashCache = false;
		}

		// calc jvm bucket size
		BLOCKS = calcBLOCKS();

		// calc size of the hashtable (array and rammemory)
		BLOCK_SIZE = calcBLOCKSIZE();

		// calc jvm bucket size (without array and ram users)
		int intSizePerBucket = (int) (longJVMMaxSize / BLOCKS);
		// Unlike the distance-based allocator, no per-block array overhead is taken off first. For
		// example, 738,203,520 / 1,000 blocks gives 738,203 bytes per bucket, and 738,203 / 8
		// gives 92,275 records per bucket.
		intDataSetsPerBucket = intSizePerBucket / intSizeOfDataSetRAMHash;
	}

	/**
	 * @see eu.weldavan.medusa.config.AbstractConfigurationImpl.setConfigProperties()
	 */
	protected void setConfigProperties() {

		/*
		 * set jconfig properties
		 */
		setGlobalProperty("enableArrayCache", Boolean
				.toString(Boolean.FALSE.booleanValue()));
		// The cache flags are written as the constants false and true, not read from
		// enableArrayCache and enableRAMHashCache.
		setGlobalProperty("enableRAMHashCache", Boolean
				.toString(Boolean.TRUE.booleanValue()));

		// These global values and intDataSetsPerBucket come from processHashAllocation, so they
		// are meaningful only after it has run.
		setGlobalProperty("BLOCKS", Integer.toString(BLOCKS));
		setGlobalProperty("BLOCK_SIZE", Integer.toString(BLOCK_SIZE));

		setProperty("intDataSetsPerBucket", Integer
				.toString(intDataSetsPerBucket),
				"eu.weldavan.medusa.hash.RAMHashImpl");

		// intArrayEntries is published even though this allocator never computes it, so the value
		// is whatever the inherited field holds.
		setProperty("intArrayEntries", Integer.toString(intArrayEntries),
				"eu.weldavan.medusa.hash.OneDimensionArrayHashImpl");

		setProperty("key.1.name", "word1",
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		setProperty("key.2.name", "word2",
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		// The first key is a word number of intSizeOfWordNumbers bytes, and the second key holds
		// the sentence number, so its size is intSizeOfSentenceNumber (4).
		setProperty("key.1.size", Integer.toString(intSizeOfWordNumbers),
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		setProperty("key.2.size", Integer.toString(intSizeOfSentenceNumber),
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		// The array hash value size is fixed at 0, since this allocator never uses the array
		// cache.
		setProperty("value.size.arrayhash", Integer.toString(0),
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		// This is always 1 after processHashAllocation, the fixed frequency width counted in the
		// record size.
		setProperty("value.size.ramhash", Integer
				.toString(intFreqSizeOfRAMHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");

		setProperty("value.size.dischash", Integer
				.toString(intFreqSizeOfDiscHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
	}

	/**
	 * Show informations of the memory configuration to the shell
	 */
	protected void showHashConfig() {
		// Values are formatted with calcOutputFormat in the locale from user.language (default
		// "en"), and values of a switched-off cache get a " (disabled)" suffix.
		ConfigurationContainer.println("\nDATASET FORMAT DESCRIPTION");
		ConfigurationContainer.println("intSizeOfWordNumbers\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intSizeOfWordNumbers));
		ConfigurationContainer.println("intSizeOfSentenceNumber\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intSizeOfSentenceNumber));
		ConfigurationContainer.print("intFreqSizeOfRAMHash\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intFreqSizeOfRAMHash));
		if (!this.enableRAMHashCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}
		ConfigurationContainer.println("intFreqSizeOfDiscHash\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intFreqSizeOfDiscHash));
		ConfigurationContainer.print("intSizeOfDataSetRAMHash\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intSizeOfDataSetRAMHash));
		if (!this.enableRAMHashCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}
		ConfigurationContainer.println("intSizeOfDataSetDiscHash\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intSizeOfDataSetDiscHash));

		ConfigurationContainer.println("\n\nMEDUSA'S HASH CONFIGURATION");
		ConfigurationContainer.println("BLOCKS \t\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), BLOCKS));
		ConfigurationContainer.println("BLOCK_SIZE\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), BLOCK_SIZE));
		ConfigurationContainer.print("intDataSetsPerBucket\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intDataSetsPerBucket));
		if (!this.enableRAMHashCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}

		ConfigurationContainer.println("\nMEMORY USAGE");

		// show current max memory usage
		longJVMMaxSize = calcJVMSize();

		// The memory figures in this section use the longJVMMaxSize just reloaded from
		// calcJVMSize, not the 75% share used for allocation.
		ConfigurationContainer.print("array hash size \t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), calcArrayHashSize()));
		if (!this.enableArrayCache) {
			ConfigurationContainer.print(" (disabled)");
		}
		ConfigurationContainer.print("\n");

		ConfigurationContainer.print("ram hash size\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), calcRAMHashSize()));
		if (!this.enableRAMHashCache) {
			ConfigurationContainer.print(" (disabled)");
		}
		ConfigurationContainer.print("\n");

		long longTMPFreeMem = longJVMMaxSize - calcArrayHashSize() - calcRAMHashSize();
		ConfigurationContainer.println("free mem\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), longTMPFreeMem));
		// Megabytes are rounded up with Math.ceil; for example 1,000,000,000 bytes print as 954.0
		// MB.
		ConfigurationContainer.println("total\t\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), longJVMMaxSize) + " ("
				+ Math.ceil(longJVMMaxSize / 1024.0 / 1024) + " MB)");

		ConfigurationContainer.println("\n\n");

		ConfigurationContainer.println("\nRESERVED HASH ADRESSES");

		int intArrayHashAddresses = calcArrayHashSize()
				/ intFreqSizeOfArrayHash;
		// For example, 1,000 blocks with 92,275 records per bucket reserve 92,275,000 RAM hash
		// addresses.
		int intRAMHashAddresses = BLOCKS * intDataSetsPerBucket;

		ConfigurationContainer.print("array hash\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intArrayHashAddresses));
		if (!this.enableArrayCache) {
			ConfigurationContainer.print(" (disabled)");
		}
		ConfigurationContainer.print("\n");
		ConfigurationContainer.print("ram hash\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intRAMHashAddresses));
		if (!this.enableRAMHashCache) {
			ConfigurationContainer.print(" (disabled)");
		}
		ConfigurationContainer.print("\n");
		// The total is the sum of the array hash slots and the RAM hash addresses printed just
		// above.
		ConfigurationContainer.println("total\t\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intArrayHashAddresses
						+ intRAMHashAddresses) + "\n\n");

	}
}
