package eu.weldavan.medusa.format;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.Format;

import java.util.ArrayList;
import java.util.List;

import org.jconfig.Category;

/**
 * The dataset format that the memory allocator stored in this class's category: the keys
 * key.1.name/key.1.size, key.2.name/key.2.size, ... in the order they stand in a dataset, and the
 * value sizes value.size.arrayhash, value.size.ramhash and value.size.dischash, all in bytes.
 */
public class DefaultFormatImpl implements Format {

	private List<String> objKeyNames = new ArrayList<String>();

	private List<Integer> objKeySizes = new ArrayList<Integer>();

	private int intKeySize = 0;

	private int intArrayHashValueSize = 0;

	private int intRAMHashValueSize = 0;

	private int intDiscHashValueSize = 0;

	public void init() {
		Category objCategory = ConfigurationContainer.getCategory(getClass().getName());
		objKeyNames.clear();
		objKeySizes.clear();
		intKeySize = 0;
		for (int i = 1; objCategory.getProperty("key." + i + ".name") != null; i++) {
			int intSize = Integer.parseInt(objCategory.getProperty("key." + i + ".size", "0").trim());
			objKeyNames.add(objCategory.getProperty("key." + i + ".name").trim());
			objKeySizes.add(intSize);
			intKeySize += intSize;
		}
		intArrayHashValueSize = Integer.parseInt(objCategory.getProperty("value.size.arrayhash", "0").trim());
		intRAMHashValueSize = Integer.parseInt(objCategory.getProperty("value.size.ramhash", "0").trim());
		intDiscHashValueSize = Integer.parseInt(objCategory.getProperty("value.size.dischash", "0").trim());
	}

	/**
	 * Bytes of all keys together.
	 */
	public int getKeySize() {
		return intKeySize;
	}

	public int getKeySize(String strName) throws FormatException {
		return objKeySizes.get(indexOf(strName));
	}

	/**
	 * Bytes of the key at this index, counted from 0.
	 */
	public int getKeySize(int intIndex) throws FormatException {
		if (intIndex < 0 || intIndex >= objKeySizes.size()) {
			throw new FormatException("No key at index " + intIndex);
		}
		return objKeySizes.get(intIndex);
	}

	/**
	 * First and last byte of the named key within the key bytes.
	 */
	public int[] getKeyRange(String strName) throws FormatException {
		int intIndex = indexOf(strName);
		int intOffset = 0;
		for (int i = 0; i < intIndex; i++) {
			intOffset += objKeySizes.get(i);
		}
		return new int[] { intOffset, intOffset + objKeySizes.get(intIndex) - 1 };
	}

	public int getKeyCount() {
		return objKeyNames.size();
	}

	public int getArrayHashValueSize() {
		return intArrayHashValueSize;
	}

	public int getRAMHashValueSize() {
		return intRAMHashValueSize;
	}

	public int getDiscHashValueSize() {
		return intDiscHashValueSize;
	}

	private int indexOf(String strName) throws FormatException {
		int intIndex = objKeyNames.indexOf(strName);
		if (intIndex < 0) {
			throw new FormatException("The format has no key " + strName);
		}
		return intIndex;
	}
}
