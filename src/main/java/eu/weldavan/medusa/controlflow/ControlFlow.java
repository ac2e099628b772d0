package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.config.Configuration;

/**
 * A processing flow. Callers run init() before start().
 */
public interface ControlFlow extends Configuration {
	
	/**
	 * Start the processing.
	 * @throws Throwable
	 */
	public void start() throws Throwable;
}
