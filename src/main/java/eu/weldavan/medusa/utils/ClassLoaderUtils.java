package eu.weldavan.medusa.utils;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.filter.Filter;

/**
 * Creates parts named in the configuration.
 */
public class ClassLoaderUtils {

	/**
	 * Creates the filter named by PARSER_FILTER_IMPL.
	 * 
	 * @param boolInit
	 *            true to initialise it completely, false to read its settings only
	 */
	public static Filter getFilterInstance(boolean boolInit) throws ConfigurationException {
		String strFilter = ConfigurationContainer.getGeneralCategory().getProperty("PARSER_FILTER_IMPL");
		Filter objFilter;
		try {
			objFilter = (Filter) Class.forName(strFilter).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | NullPointerException | ClassCastException e) {
			throw new ConfigurationException("PARSER_FILTER_IMPL names no filter: " + strFilter, e);
		}
		if (boolInit) {
			objFilter.init();
		} else {
			objFilter.config();
		}
		return objFilter;
	}
}
