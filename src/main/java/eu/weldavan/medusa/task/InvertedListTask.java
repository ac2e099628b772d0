/*
 * Wraps a parse-and-store pass as a Task. Its init sequence matches CooccsTask: load the memory
 * allocator and allocate its hash, then run the filter components, then load the parser. It
 * differs in how filter and allocator names are chosen. An optional filter name is only pushed
 * into conf, while the allocator class can come from the constructor. run parses and then stores.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.config.MemoryAllocator;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.sourcereader.SourceReader;

import java.util.ArrayList;
import java.util.List;

import org.jconfig.Configuration;

public class InvertedListTask implements Task {

	public static final String name = "inverseList";
	
	protected SourceReader objLoader = null;
	
	protected MemoryAllocator objMemAllo = null;
	
	protected String filter_impl = null;
	
	/**
	 * Fully qualified MemoryAllocator class name; null means MEMORY_ALLOCATOR_IMPL is read in
	 * init.
	 */
	protected String memAlloc_impl = null;
	
	protected Configuration conf = null;
	
	public InvertedListTask(Configuration conf) {
		this.conf = conf;
	}
	
	public InvertedListTask(Configuration conf, String filter_impl, String mem_alloc) {
		this.filter_impl = filter_impl;
		memAlloc_impl = mem_alloc;
		this.conf = conf;
	}

	public boolean init() throws TaskException {
		try {
			// A null filter leaves conf unchanged, and the configured value is never copied into
			// filter_impl.
			if( filter_impl != null ) {
				conf.setProperty("PARSER_FILTER_IMPL", filter_impl);
			}		
			// A constructor-supplied allocator overrides the configured one.
			if ( memAlloc_impl == null )
				memAlloc_impl = conf.getProperty("MEMORY_ALLOCATOR_IMPL");
			objMemAllo = LoadUtils.loadMemoryAllocator(memAlloc_impl);
			objMemAllo.allocateHash();
			LoadUtils.runFilterComponent();
			// The parser class is always taken from conf; there is no constructor override for it.
			objLoader = LoadUtils.loadParser(conf.getProperty("PARSER_IMPL"));
			return true;
		} catch (ConfigurationException ex) {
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

	/**
	 * No filter suffix, so instances with different filters report the same name.
	 */
	public String getTaskName() {
		return name;
	}

	public List<String> getTaskFiles() {
		// Always empty: this task reports no generated files.
		List<String> retList = new ArrayList<String>();
		return retList;
	}

}
