package eu.weldavan.medusa.filter;

import eu.weldavan.medusa.config.Configuration;
import eu.weldavan.medusa.config.ConfigurationException;

/**
 * A filter selects what is counted; its thresholds also decide what is exported.
 */
public interface Filter extends Configuration {

	/**
	 * Reads the settings only, without opening the source or the store.
	 */
	public void config() throws ConfigurationException;

	public double getSignificanceThreshold();

	public int getMinimumFrequency();

	public double getCutoffSignificanceThreshold();

	public int getCutoffMinimumFrequency();
}
