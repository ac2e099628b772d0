/*
 * Sizes the hash tables for records that hold two word numbers and a one-byte distance, by
 * splitting a share of the JVM memory budget into blocks and buckets. processHashAllocation takes
 * 75% of the budget left after intFreeMemory, works out the record size, BLOCKS, BLOCK_SIZE and
 * how many records fit in each bucket, and stores all of it in inherited fields.
 * setConfigProperties publishes those fields as global and per-class properties, including the
 * three-key record layout, and showHashConfig prints them. Both read what processHashAllocation
 * fills in. main runs init and then allocateHash.
 */
package eu.weldavan.medusa.config;

import java.util.Locale;

/**
 * <p>
 * This class allocates globale hash properties for distance based cooccurrence
 * counter/generator/tools<br/>
 * </p>
 * 
 */
public class DistanceBasedCooccurrenceMemoryAllocatorImpl extends
		AbstractMemoryAllocatorImpl implements Configuration {

	/**
	 * how many bytes you need to store the distance of two words
	 */
	private int intWordDistanceSize;

	/**
	 * Constructor of this class.<br/>
	 */
	public DistanceBasedCooccurrenceMemoryAllocatorImpl() {
		// Stays 0 until processHashAllocation sets it to 1, so the record layout published under
		// key.3.size depends on allocation having run.
		intWordDistanceSize = 0;
	}

	/**
	 * <p>
	 * This method processes memory allocation<br/>
	 * </p>
	 */
	protected void processHashAllocation() throws ConfigurationException {

		/**
		 * disable array cache for cooccurrence hash
		 */
		this.enableArrayCache = false;
		// The array cache is switched off first, so every record goes to the RAM hash; the RAM
		// hash can still be switched off below if the frequency needs zero bytes.
		this.enableRAMHashCache = true;

		/**
		 * calc jvm max size -> without free mem
		 */
		longJVMMaxSize -= intFreeMemory;
		// For example, a budget of 1,000,000,000 with intFreeMemory of 15,728,640 leaves
		// 984,271,360, and 75% of that is 738,203,520 bytes for the hash.
		longJVMMaxSize = (long) (longJVMMaxSize * 0.75);
		// One byte per distance; this is the third key of each record and is counted in the record
		// size below.
		intWordDistanceSize = 1;

		// Index into intFrequency used to size the RAM hash frequency; it moves past the array
		// entries only when the array cache is on.
		int intRAMHashStart = 1;

		/**
		 * calc block and array size
		 */
		if (this.enableArrayCache) {

			// calc array entries
			intArrayEntries = calcArrayHashEntries();

			// calc new jvm usage
			longJVMMaxSize -= calcArrayHashSize();

			// enableArrayCache was set to false above, so this branch does not run here and
			// intRAMHashStart stays 1.
			intRAMHashStart += intArrayEntries;
		}

		/**
		 * calc blocks and bucketsize for ram usage
		 */
		if (this.enableRAMHashCache) {
			// The frequency at index intRAMHashStart (1 here) is passed to calcBytes; a result of
			// 0 switches the RAM hash off in the else branch.
			this.intFreqSizeOfRAMHash = calcBytes(intFrequency[intRAMHashStart]);
			if (this.intFreqSizeOfRAMHash > 0) {
				// Record size is two word numbers, the distance and the frequency; for example
				// 3-byte word numbers and a 2-byte frequency give 2*3 + 1 + 2 = 9 bytes.
				intSizeOfDataSetRAMHash = 2 * intSizeOfWordNumbers
						+ (intWordDistanceSize) + intFreqSizeOfRAMHash;
			} else {
				/**
				 * if we have no ram usage
				 */
				intSizeOfDataSetRAMHash = 0;
				// Turning the cache off here makes the division below choose 0 records per bucket
				// instead of dividing by a record size of 0.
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
			String strArchModel = System.getProperty("sun.arch.data.model",
					"64");
			// Each block's array costs 32 bytes on a 64-bit JVM and 20 on a 32-bit one; a missing
			// property falls back to "64".
			int intArrayOverhead = 32;
			if (strArchModel != null) {
				if ("32".equals(strArchModel)) {
					intArrayOverhead = 20;
				}
			}
			// For example, 1,000 blocks on a 64-bit JVM cost 32,000 bytes, which are removed from
			// the budget before it is split into buckets.
			intArrayOverhead = intArrayOverhead * BLOCKS;
			longJVMMaxSize -= intArrayOverhead;

			// calc jvm bucket size (without array and ram users)
			int intSizePerBucket = (int) (longJVMMaxSize / BLOCKS);

			// Continuing the example, 738,171,520 / 1,000 blocks gives 738,171 bytes per bucket
			// (integer division), and 738,171 / 9 gives 82,019 records per bucket.
			if (this.enableRAMHashCache) {
				intDataSetsPerBucket = intSizePerBucket
						/ intSizeOfDataSetRAMHash;
			} else {
				intDataSetsPerBucket = 0;
			}		
		}
	}

	/**
	 * Calculates the number of bytes useable for the array hash
	 * 
	 * @return size of the array hash in bytes
	 */
	protected int calcArrayHashSize() {
		return intArrayEntries * intArrayEntries * intFreqSizeOfArrayHash;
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
		// init must run before allocateHash; any Throwable, errors included, is only printed, so
		// main never fails with an exception.
		try {
			MemoryAllocator objMemAllo = new DistanceBasedCooccurrenceMemoryAllocatorImpl();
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
		// The flags, BLOCKS and BLOCK_SIZE are global, while the remaining values are set for the
		// one class named in the third argument.
		setGlobalProperty("enableRAMHashCache", Boolean
				.toString(enableRAMHashCache));
		setGlobalProperty("BLOCKS", Integer.toString(BLOCKS));
		setGlobalProperty("BLOCK_SIZE", Integer.toString(BLOCK_SIZE));
		setProperty("intDataSetsPerBucket", Integer
				.toString(intDataSetsPerBucket),
				"eu.weldavan.medusa.hash.RAMHashImpl");
		setProperty("intArrayEntries", Integer.toString(intArrayEntries),
				"eu.weldavan.medusa.hash.OneDimensionArrayHashImpl");
		// The three keys describe the record: word1 and word2 each take intSizeOfWordNumbers bytes
		// and spectrum takes intWordDistanceSize bytes, the same parts summed into
		// intSizeOfDataSetRAMHash.
		setProperty("key.1.name", "word1",
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("key.2.name", "word2",
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("key.3.name", "spectrum",
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("key.1.size", Integer.toString(intSizeOfWordNumbers),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("key.2.size", Integer.toString(intSizeOfWordNumbers),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("key.3.size", Integer.toString(intWordDistanceSize),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		setProperty("value.size.arrayhash", Integer
				.toString(intFreqSizeOfArrayHash),
				"eu.weldavan.medusa.format.DefaultFormatImpl");
		// value.size.ramhash is the frequency width from calcBytes, so it is 0 when the RAM hash
		// was switched off.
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
		// Each value is formatted with calcOutputFormat in the locale from user.language,
		// defaulting to "en", and values of a switched-off cache get a " (disabled)" suffix.
		ConfigurationContainer.println("\nDATASET FORMAT DESCRIPTION");
		ConfigurationContainer.println("intSizeOfWordNumbers\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intSizeOfWordNumbers));
		ConfigurationContainer.println("intWordDistanceSize\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intWordDistanceSize));
		ConfigurationContainer.print("intFreqSizeOfArrayHash\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intFreqSizeOfArrayHash));
		if (!this.enableArrayCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}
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
		ConfigurationContainer.print("intSizeOfDataSetArrayHash\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intFreqSizeOfArrayHash));
		if (!this.enableArrayCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}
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
		ConfigurationContainer.print("intArrayEntries\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intArrayEntries));
		if (!this.enableArrayCache) {
			ConfigurationContainer.println(" (disabled)");
		} else {
			ConfigurationContainer.println("");
		}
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

		// The memory figures below are measured against the value just taken from calcJVMSize, not
		// the 75% share left by processHashAllocation, because this method overwrites
		// longJVMMaxSize.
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

		// Free memory is the total minus both hash sizes.
		long longTMPFreeMem = longJVMMaxSize - calcArrayHashSize() - calcRAMHashSize();
		ConfigurationContainer.println("free mem\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), longTMPFreeMem));
		// Megabytes are rounded up with Math.ceil, which returns a double; for example
		// 1,000,000,000 bytes gives 953.67, printed as 954.0 MB.
		ConfigurationContainer.println("total\t\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), longJVMMaxSize) + " ("
				+ Math.ceil(longJVMMaxSize / 1024.0 / 1024) + " MB)");

		ConfigurationContainer.println("\n\n");

		ConfigurationContainer.println("\nRESERVED HASH ADRESSES");

		// Dividing the array hash size by the width of one frequency gives the number of slots,
		// which is intArrayEntries squared; for example 3,000 entries give 9,000,000.
		int intArrayHashAddresses = calcArrayHashSize()
				/ intFreqSizeOfArrayHash;
		// For example, 1,000 blocks with 82,019 records per bucket reserve 82,019,000 RAM hash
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
		ConfigurationContainer.println("total\t\t\t\t: "
				+ String.format(new Locale(System.getProperty("user.language",
						"en")), calcOutputFormat(), intArrayHashAddresses
						+ intRAMHashAddresses) + "\n\n");

	}
}
