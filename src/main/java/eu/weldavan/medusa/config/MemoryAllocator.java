package eu.weldavan.medusa.config;

/**
 * <p>
 * Calculates hash size for RAM hash and the array hash.<br/>
 * </p>
 * 
 */
public interface MemoryAllocator extends Configuration {

	public static final int SLEEP = 10000;
	/**
	 * MB128 is 128 × 1024 × 1024 bytes and GB1 is 1024 × 1024 × 1024 bytes.
	 */
	public static final int MB128 = 134217728;
	public static final int GB1 = 1073741824;
	/**
	 * 15 × 1024 × 1024 bytes.
	 */
	public static final int DEFAULT_FREE_MEMORY = 15728640;
	public static final int TOP_X_FREQUENCIES = 30000;
	public static final int MIN_ARRAY_ENTRIES = 3000;
	public static final int MAX_ARRAY_ENTRIES = 10000;

	/**
	 * <p>
	 * This method processes memory allocation<br/>
	 * </p>
	 */
	public void allocateHash() throws ConfigurationException;
}
