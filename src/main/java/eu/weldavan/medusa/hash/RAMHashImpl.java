package eu.weldavan.medusa.hash;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.DefaultFormatImpl;

/**
 * The RAM hash: BLOCKS buckets of at most intDataSetsPerBucket datasets (key bytes, then a value
 * of value.size.ramhash bytes, big-endian). A bucket is created when its first key comes and
 * doubles in size as it fills, up to intDataSetsPerBucket datasets; a used dataset has a value of
 * at least 1. Within a bucket a key is looked for from the dataset its hash names on, at most
 * MAX_PROBES datasets far.
 */
public class RAMHashImpl extends AbstractConfigurationImpl {

	/**
	 * Datasets of a new bucket.
	 */
	public static final int INITIAL_DATASETS = 16;

	/**
	 * Datasets looked at for a key before its bucket counts as full.
	 */
	public static final int MAX_PROBES = 64;

	protected int BLOCKS = 0;

	protected int intDataSetsPerBucket = 0;

	protected DefaultFormatImpl objFormat = null;

	private int intSizeOfKey = 0;

	private int intSizeOfValue = 0;

	private int intSizeOfDataSet = 0;

	private long longMaxValue = 0;

	private byte[][] aryBuckets = null;

	private int[] intUsedDataSets = null;

	public RAMHashImpl(DefaultFormatImpl objFormat) {
		this.objFormat = objFormat;
	}

	public void init() throws ConfigurationException {
		config();
		if (BLOCKS <= 0 || intDataSetsPerBucket <= 0) {
			throw new ConfigurationException("The RAM hash needs BLOCKS and intDataSetsPerBucket above 0");
		}
		intSizeOfKey = objFormat.getKeySize();
		intSizeOfValue = Math.min(objFormat.getRAMHashValueSize(), 7);
		intSizeOfDataSet = intSizeOfKey + intSizeOfValue;
		longMaxValue = (1L << (8 * intSizeOfValue)) - 1;
		aryBuckets = new byte[BLOCKS][];
		intUsedDataSets = new int[BLOCKS];
	}

	/**
	 * Counts the key once.
	 * 
	 * @return what the RAM hash could not keep of the key's count: 0 when it is counted, 1 when
	 *         its bucket is full, and the count so far when one more would exceed the value bytes
	 *         (the key then starts again at 1)
	 */
	public long increment(byte[] aryKey) {
		int intHash = hash(aryKey);
		int intBucket = (intHash & 0x7fffffff) % BLOCKS;
		while (true) {
			if (aryBuckets[intBucket] == null) {
				aryBuckets[intBucket] = new byte[Math.min(INITIAL_DATASETS, intDataSetsPerBucket) * intSizeOfDataSet];
			}
			byte[] aryBucket = aryBuckets[intBucket];
			int intCapacity = aryBucket.length / intSizeOfDataSet;
			int intDataSet = find(aryBucket, aryKey, intHash, MAX_PROBES);
			long longValue = intDataSet >= 0 ? getValue(aryBucket, intDataSet) : 0;
			if (longValue > 0) {
				if (longValue < longMaxValue) {
					setValue(aryBucket, intDataSet, longValue + 1);
					return 0;
				}
				setValue(aryBucket, intDataSet, 1);
				return longValue;
			}
			boolean boolCanGrow = intCapacity < intDataSetsPerBucket;
			// a bucket that may still grow is kept at most three quarters full
			if (intDataSet >= 0 && (!boolCanGrow || 4L * (intUsedDataSets[intBucket] + 1) <= 3L * intCapacity)) {
				System.arraycopy(aryKey, 0, aryBucket, intDataSet * intSizeOfDataSet, intSizeOfKey);
				setValue(aryBucket, intDataSet, 1);
				intUsedDataSets[intBucket]++;
				return 0;
			}
			if (!boolCanGrow) {
				return 1;
			}
			grow(intBucket);
		}
	}

	/**
	 * Hands every count to the persistent hash and frees the buckets.
	 */
	public void flush(PersistentHashImpl objPersistentHash) throws HashException {
		byte[] aryKey = new byte[intSizeOfKey];
		for (int b = 0; b < BLOCKS; b++) {
			byte[] aryBucket = aryBuckets[b];
			aryBuckets[b] = null;
			if (aryBucket == null) {
				continue;
			}
			for (int i = 0; i < aryBucket.length / intSizeOfDataSet; i++) {
				long longValue = getValue(aryBucket, i);
				if (longValue > 0) {
					System.arraycopy(aryBucket, i * intSizeOfDataSet, aryKey, 0, intSizeOfKey);
					objPersistentHash.add(aryKey, longValue);
				}
			}
		}
	}

	/**
	 * Doubles a bucket, at most to intDataSetsPerBucket datasets, and places its keys anew.
	 */
	private void grow(int intBucket) {
		byte[] aryOld = aryBuckets[intBucket];
		int intCapacity = (int) Math.min(intDataSetsPerBucket, 2L * aryOld.length / intSizeOfDataSet);
		byte[] aryNew = new byte[intCapacity * intSizeOfDataSet];
		byte[] aryKey = new byte[intSizeOfKey];
		for (int i = 0; i < aryOld.length / intSizeOfDataSet; i++) {
			if (getValue(aryOld, i) > 0) {
				System.arraycopy(aryOld, i * intSizeOfDataSet, aryKey, 0, intSizeOfKey);
				int intDataSet = find(aryNew, aryKey, hash(aryKey), intCapacity);
				System.arraycopy(aryOld, i * intSizeOfDataSet, aryNew, intDataSet * intSizeOfDataSet, intSizeOfDataSet);
			}
		}
		aryBuckets[intBucket] = aryNew;
	}

	/**
	 * The dataset that holds the key, or else the first unused one, within intProbes datasets from
	 * where the hash points; -1 when there is neither.
	 */
	private int find(byte[] aryBucket, byte[] aryKey, int intHash, int intProbes) {
		int intCapacity = aryBucket.length / intSizeOfDataSet;
		int intStart = ((intHash * 0x9E3779B1) >>> 1) % intCapacity;
		for (int p = 0; p < Math.min(intProbes, intCapacity); p++) {
			int intDataSet = (intStart + p) % intCapacity;
			if (getValue(aryBucket, intDataSet) == 0) {
				return intDataSet;
			}
			int intOffset = intDataSet * intSizeOfDataSet;
			int k = 0;
			while (k < intSizeOfKey && aryBucket[intOffset + k] == aryKey[k]) {
				k++;
			}
			if (k == intSizeOfKey) {
				return intDataSet;
			}
		}
		return -1;
	}

	private long getValue(byte[] aryBucket, int intDataSet) {
		long longValue = 0;
		int intOffset = intDataSet * intSizeOfDataSet + intSizeOfKey;
		for (int k = 0; k < intSizeOfValue; k++) {
			longValue = (longValue << 8) | (aryBucket[intOffset + k] & 0xff);
		}
		return longValue;
	}

	private void setValue(byte[] aryBucket, int intDataSet, long longValue) {
		int intOffset = intDataSet * intSizeOfDataSet + intSizeOfKey;
		for (int k = intSizeOfValue - 1; k >= 0; k--) {
			aryBucket[intOffset + k] = (byte) longValue;
			longValue >>>= 8;
		}
	}

	private int hash(byte[] aryKey) {
		int intHash = 1;
		for (int k = 0; k < intSizeOfKey; k++) {
			intHash = 31 * intHash + aryKey[k];
		}
		intHash ^= intHash >>> 16;
		intHash *= 0x85ebca6b;
		intHash ^= intHash >>> 13;
		return intHash;
	}
}
