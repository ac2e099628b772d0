/*
 * Wraps one parse-and-store pass as a Task. init picks the filter implementation and loads the
 * memory allocator, then allocates its hash. It then runs the filter components through LoadUtils
 * and loads the parser. run then has that parser parse and store. The filter name travels through
 * the shared Configuration's PARSER_FILTER_IMPL property, so everything loaded after it in init
 * reads the same value. init must come before run, since run uses the parser that init loads.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.MemoryAllocator;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.sourcereader.SourceReader;

import java.util.ArrayList;
import java.util.List;

import org.jconfig.Configuration;

public class CooccsTask implements Task {

	/**
	 * Base name; getTaskName appends the filter implementation to it.
	 */
	public static final String name = "cooccsCounter";
	
	protected SourceReader objLoader = null;
	
	protected MemoryAllocator objMemAllo = null;
	
	protected String filter_impl = null;

	protected Configuration conf = null;
	
	public CooccsTask(Configuration conf) {
		this.conf = conf;
	}
	
	public CooccsTask(Configuration conf, String filter_impl) {
		this.filter_impl = filter_impl;
		this.conf = conf;
	}

	public boolean init() throws TaskException {
		try {
			// With the one-argument constructor the configured filter is used. With a filter
			// argument, that value is written back into conf, so the filter components and parser
			// loaded below read it too.
			if(filter_impl == null) {
				filter_impl = conf.getProperty("PARSER_FILTER_IMPL");
			} else {
				conf.setProperty("PARSER_FILTER_IMPL", filter_impl);
			}
			ConfigurationContainer.println("CooccsTask:   Using implementation [" + filter_impl + "]");
			String parser_impl = conf.getProperty("PARSER_IMPL");
			String memAlloc_impl = conf.getProperty("MEMORY_ALLOCATOR_IMPL");
			// Order here is fixed: allocate the hash, then run the filter components, then load
			// the parser.
			objMemAllo = LoadUtils.loadMemoryAllocator(memAlloc_impl);
			objMemAllo.allocateHash();
			LoadUtils.runFilterComponent();
			objLoader = LoadUtils.loadParser(parser_impl);
			return true;
		} catch (ConfigurationException ex) {
			// Both catches pass on the caught exception's message and its cause, not the exception
			// itself, so the cause may be null.
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch(Exception ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public boolean run() throws TaskException {
		try {
			objLoader.parse();
			objLoader.store();
			return true;
		} catch(HashException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch(Exception ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public void cleanUp() {
		objLoader = null;
		objMemAllo = null;
	}

	public double[] progress() { 
		// TODO first param: amount of files parsed -- second param: amount of
		// files total
		return new double[2];
	}

	public String getTaskName() {
		// Example: with filter_impl "X" this returns "cooccsCounter_X".
		return name + "_" + filter_impl;
	}

	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		// Returns two paths: the persistent hash file and the parser filter component file.
		retList.add(ConfigurationContainer.getPersistentHashFileName());
		retList.add(ConfigurationContainer.getParserFilterComponentFileName());
		return retList;
	}
	
}
