package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.MemoryAllocator;
import eu.weldavan.medusa.export.Exporter;
import eu.weldavan.medusa.sourcereader.SourceReader;
import eu.weldavan.medusa.task.LoadUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.jconfig.Category;

/**
 * Common part of the control flows: their settings, the general category they change, and the
 * parts they load by the class names that the configuration holds.
 */
public abstract class AbstractControlFlow extends AbstractConfigurationImpl implements ControlFlow {

	protected long longStart = 0;

	protected SourceReader objLoader = null;

	protected MemoryAllocator objMemAllo = null;

	protected Exporter objExporter = null;

	/**
	 * The general category.
	 */
	protected Category objConf = null;

	public void init() throws ConfigurationException {
		config();
		objConf = ConfigurationContainer.getGeneralCategory();
	}

	/**
	 * The time between two instants in milliseconds, as hours:minutes:seconds.milliseconds.
	 */
	public String getElapsedTime(long longFrom, long longTo) {
		long longMillis = longTo - longFrom;
		return String.format("%d:%02d:%02d.%03d", longMillis / 3600000, longMillis / 60000 % 60, longMillis / 1000 % 60,
				longMillis % 1000);
	}

	protected void loadParser() throws ConfigurationException, FileNotFoundException {
		objLoader = LoadUtils.loadParser(getGlobalProperty("PARSER_IMPL"));
	}

	protected void loadMemoryAllocator() throws ConfigurationException, FileNotFoundException {
		objMemAllo = LoadUtils.loadMemoryAllocator(getGlobalProperty("MEMORY_ALLOCATOR_IMPL"));
	}

	protected void loadExporter() throws ConfigurationException, FileNotFoundException {
		objExporter = LoadUtils.loadExporter(getGlobalProperty("EXPORTER_IMPL"));
	}

	protected void runFilterComponent() throws ConfigurationException, IOException {
		LoadUtils.runFilterComponent();
	}
}
