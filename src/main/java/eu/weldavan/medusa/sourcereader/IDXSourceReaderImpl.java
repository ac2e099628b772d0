/*
 * Loads the filter named by PARSER_FILTER_IMPL, fully initialised, and rejects it unless it is an
 * AbstractIDXFilter. parse() and store() then only delegate to that filter, so init() must come
 * first.
 */
package eu.weldavan.medusa.sourcereader;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.filter.Filter;
import eu.weldavan.medusa.filter.sidx.AbstractIDXFilter;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.utils.ClassLoaderUtils;

import java.io.IOException;

/**
 * Runs the IDX filter named by PARSER_FILTER_IMPL over the IDX file and persists its counts.
 */
public class IDXSourceReaderImpl extends AbstractConfigurationImpl implements SourceReader {

	protected AbstractIDXFilter objFilter = null;

	public void init() throws ConfigurationException {
		// true makes the filter run init() instead of only config(), before its type is checked.
		Filter objInstance = ClassLoaderUtils.getFilterInstance(true);
		if (!(objInstance instanceof AbstractIDXFilter)) {
			throw new ConfigurationException("PARSER_FILTER_IMPL names no IDX filter: " + objInstance.getClass().getName());
		}
		// Held as AbstractIDXFilter so that parse() and store() can reach the filter's own
		// methods.
		objFilter = (AbstractIDXFilter) objInstance;
	}

	public void parse() throws HashException, FormatException, IOException {
		objFilter.parse();
	}

	public void store() throws HashException, IOException {
		objFilter.store();
	}
}
