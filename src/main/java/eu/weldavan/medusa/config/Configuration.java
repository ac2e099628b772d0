package eu.weldavan.medusa.config;

/**
 * A part of medusa that takes its settings from the configuration container. Callers run init()
 * before anything else.
 */
public interface Configuration {

	/**
	 * Reads the settings of this part.
	 * 
	 * @throws ConfigurationException
	 */
	public void init() throws ConfigurationException;
}
