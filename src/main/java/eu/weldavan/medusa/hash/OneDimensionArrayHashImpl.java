package eu.weldavan.medusa.hash;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.DefaultFormatImpl;
import eu.weldavan.medusa.format.FormatException;

/**
 * The array hash: the counts of the pairs of the intArrayEntries most frequent words (word numbers
 * 1 to intArrayEntries in the keys word1 and word2) in one array, intArrayEntries x
 * intArrayEntries values of value.size.arrayhash bytes, big-endian.
 */
public class OneDimensionArrayHashImpl extends AbstractConfigurationImpl {

	protected int intArrayEntries = 0;

	protected DefaultFormatImpl objFormat = null;

	private int[] intWord1Range = null;

	private int[] intWord2Range = null;

	private int intSizeOfValue = 0;

	private long longMaxValue = 0;

	private byte[] aryValues = null;

	public OneDimensionArrayHashImpl(DefaultFormatImpl objFormat) {
		this.objFormat = objFormat;
	}

	public void init() throws ConfigurationException {
		config();
		try {
			intWord1Range = objFormat.getKeyRange("word1");
			intWord2Range = objFormat.getKeyRange("word2");
		} catch (FormatException e) {
			throw new ConfigurationException("FormatException: " + e.getMessage(), e);
		}
		intSizeOfValue = Math.min(objFormat.getArrayHashValueSize(), 7);
		longMaxValue = (1L << (8 * intSizeOfValue)) - 1;
		long longSize = (long) intArrayEntries * intArrayEntries * intSizeOfValue;
		if (longSize > Integer.MAX_VALUE - 8) {
			throw new ConfigurationException("The array hash of " + intArrayEntries + " entries is too large");
		}
		if (longSize > 0) {
			aryValues = new byte[(int) longSize];
		}
	}

	/**
	 * True when both words of the key are among the intArrayEntries most frequent ones.
	 */
	public boolean isArrayKey(byte[] aryKey) {
		if (aryValues == null) {
			return false;
		}
		long longWord1 = getNumber(aryKey, intWord1Range);
		long longWord2 = getNumber(aryKey, intWord2Range);
		return longWord1 >= 1 && longWord1 <= intArrayEntries && longWord2 >= 1 && longWord2 <= intArrayEntries;
	}

	/**
	 * Counts an array key once.
	 * 
	 * @return 0, or the count so far when one more would exceed the value bytes (the key then
	 *         starts again at 1)
	 */
	public long increment(byte[] aryKey) {
		int intOffset = (int) (((getNumber(aryKey, intWord1Range) - 1) * intArrayEntries + getNumber(aryKey, intWord2Range) - 1)
				* intSizeOfValue);
		long longValue = getValue(intOffset);
		if (longValue < longMaxValue) {
			setValue(intOffset, longValue + 1);
			return 0;
		}
		setValue(intOffset, 1);
		return longValue;
	}

	/**
	 * Hands every count to the persistent hash and frees the array.
	 */
	public void flush(PersistentHashImpl objPersistentHash) throws HashException {
		if (aryValues == null) {
			return;
		}
		byte[] aryKey = new byte[objFormat.getKeySize()];
		for (int i = 0; i < intArrayEntries; i++) {
			for (int j = 0; j < intArrayEntries; j++) {
				long longValue = getValue((i * intArrayEntries + j) * intSizeOfValue);
				if (longValue > 0) {
					setNumber(aryKey, intWord1Range, i + 1);
					setNumber(aryKey, intWord2Range, j + 1);
					objPersistentHash.add(aryKey, longValue);
				}
			}
		}
		aryValues = null;
	}

	private long getNumber(byte[] aryKey, int[] intRange) {
		long longNumber = 0;
		for (int k = intRange[0]; k <= intRange[1]; k++) {
			longNumber = (longNumber << 8) | (aryKey[k] & 0xff);
		}
		return longNumber;
	}

	private void setNumber(byte[] aryKey, int[] intRange, long longNumber) {
		for (int k = intRange[1]; k >= intRange[0]; k--) {
			aryKey[k] = (byte) longNumber;
			longNumber >>>= 8;
		}
	}

	private long getValue(int intOffset) {
		long longValue = 0;
		for (int k = 0; k < intSizeOfValue; k++) {
			longValue = (longValue << 8) | (aryValues[intOffset + k] & 0xff);
		}
		return longValue;
	}

	private void setValue(int intOffset, long longValue) {
		for (int k = intSizeOfValue - 1; k >= 0; k--) {
			aryValues[intOffset + k] = (byte) longValue;
			longValue >>>= 8;
		}
	}
}
