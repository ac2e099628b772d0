package eu.weldavan.medusa.config;

/**
 * Contract for dataset formats; its only operation is init.
 */
public interface Format {

	/**
	 * <p>
	 * Initializes the format.
	 * <p>
	 * 
	 */
	public void init();

}
