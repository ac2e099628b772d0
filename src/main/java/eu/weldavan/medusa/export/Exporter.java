package eu.weldavan.medusa.export;

import eu.weldavan.medusa.config.Configuration;
import eu.weldavan.medusa.format.FormatException;

import java.io.IOException;

/**
 * Writes the counts of the persistent hash to a flat file.
 */
public interface Exporter extends Configuration {

	/**
	 * Exports to the configured export file.
	 */
	public boolean export() throws IOException, EmptyExportException, FormatException;

	/**
	 * Exports to the given file.
	 */
	public boolean export(String strOutputFile) throws IOException, EmptyExportException, FormatException;
}
