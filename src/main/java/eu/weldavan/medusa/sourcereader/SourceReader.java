package eu.weldavan.medusa.sourcereader;

import eu.weldavan.medusa.config.Configuration;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.IOException;

/**
 * Runs the configured filter over the source and keeps its counts. Callers run init(), parse(),
 * then store().
 */
public interface SourceReader extends Configuration {

	public void parse() throws HashException, FormatException, IOException;

	/**
	 * Persists the counts.
	 */
	public void store() throws HashException, IOException;
}
