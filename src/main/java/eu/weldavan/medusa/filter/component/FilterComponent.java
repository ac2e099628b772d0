package eu.weldavan.medusa.filter.component;

import eu.weldavan.medusa.config.Configuration;

import java.io.IOException;

/**
 * A step that writes the selection of words into the parser filter component file.
 */
public interface FilterComponent extends Configuration {

	public void process() throws IOException;
}
