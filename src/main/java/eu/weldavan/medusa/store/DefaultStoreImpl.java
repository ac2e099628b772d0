package eu.weldavan.medusa.store;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.DefaultFormatImpl;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.hash.OneDimensionArrayHashImpl;
import eu.weldavan.medusa.hash.PersistentHashImpl;
import eu.weldavan.medusa.hash.RAMHashImpl;

/**
 * Where a filter counts its keys, in the layout the memory allocator stored: a key of two words
 * that are both among the most frequent goes to the array hash (enableArrayCache), any other to
 * the RAM hash (enableRAMHashCache); what these cannot hold goes to the persistent hash. store()
 * moves all counts into the persistent hash file.
 */
public class DefaultStoreImpl extends AbstractConfigurationImpl {

	protected boolean enableArrayCache = false;

	protected boolean enableRAMHashCache = false;

	protected int BLOCKS = 0;

	protected DefaultFormatImpl objFormat = null;

	protected OneDimensionArrayHashImpl objArrayHash = null;

	protected RAMHashImpl objRAMHash = null;

	protected PersistentHashImpl objPersistentHash = null;

	public DefaultStoreImpl(DefaultFormatImpl objFormat) {
		this.objFormat = objFormat;
	}

	public void init() throws ConfigurationException {
		config();
		if (BLOCKS <= 0) {
			throw new ConfigurationException("BLOCKS is not set: the memory allocator has to run before the store");
		}
		if (enableArrayCache && objFormat.getKeyCount() == 2 && objFormat.getArrayHashValueSize() > 0) {
			objArrayHash = new OneDimensionArrayHashImpl(objFormat);
			objArrayHash.init();
		}
		String strDataSetsPerBucket = getProperty("intDataSetsPerBucket", RAMHashImpl.class.getName());
		if (enableRAMHashCache && objFormat.getRAMHashValueSize() > 0 && strDataSetsPerBucket != null
				&& Integer.parseInt(strDataSetsPerBucket.trim()) > 0) {
			objRAMHash = new RAMHashImpl(objFormat);
			objRAMHash.init();
		}
		objPersistentHash = new PersistentHashImpl(ConfigurationContainer.getPersistentHashFileName(), BLOCKS,
				objFormat.getKeySize(), objFormat.getDiscHashValueSize());
	}

	/**
	 * Counts the key once.
	 */
	public void increment(byte[] aryKey) throws HashException {
		long longRest = 1;
		if (objArrayHash != null && objArrayHash.isArrayKey(aryKey)) {
			longRest = objArrayHash.increment(aryKey);
		} else if (objRAMHash != null) {
			longRest = objRAMHash.increment(aryKey);
		}
		if (longRest > 0) {
			objPersistentHash.add(aryKey, longRest);
		}
	}

	/**
	 * Writes every count to the persistent hash file.
	 */
	public void store() throws HashException {
		if (objArrayHash != null) {
			objArrayHash.flush(objPersistentHash);
			objArrayHash = null;
		}
		if (objRAMHash != null) {
			objRAMHash.flush(objPersistentHash);
			objRAMHash = null;
		}
		objPersistentHash.store();
	}
}
