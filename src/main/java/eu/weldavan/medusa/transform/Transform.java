package eu.weldavan.medusa.transform;

import eu.weldavan.medusa.config.Configuration;

import java.io.IOException;

/**
 * Transforms the word numbers of the corpus.
 */
public interface Transform extends Configuration {

	public void transform() throws IOException;
}
