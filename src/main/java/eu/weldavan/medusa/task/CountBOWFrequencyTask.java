/*
 * Runs a parse-and-store pass with a fixed filter. init forces PARSER_FILTER_IMPL to the distinct
 * word frequency counter filter and loads the parser named by PARSER_IMPL. It loads no memory
 * allocator and runs no filter components. run then parses and stores, and any failure is rethrown
 * as TaskException.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.hash.HashException;
import eu.weldavan.medusa.sourcereader.SourceReader;

import java.util.ArrayList;
import java.util.List;

import org.jconfig.Configuration;

public class CountBOWFrequencyTask implements Task {
	
	public static final String name= "countBOWFrequency";
	
	protected SourceReader objLoader = null;

	protected Configuration conf = null;
	
	public CountBOWFrequencyTask(Configuration conf) {
		this.conf = conf;
	}

	public boolean init() throws TaskException {
		try {		
			String parser_impl = conf.getProperty("PARSER_IMPL");
			// This overwrites whatever filter conf held. Later readers of PARSER_FILTER_IMPL see
			// this class unless they set it again.
			conf.setProperty("PARSER_FILTER_IMPL", "eu.weldavan.medusa.filter.sidx.IDXDistinctWordFrequencyCounterFilterImpl");
			// The parser is loaded after the property is set, so its init can see the forced
			// filter.
			objLoader = LoadUtils.loadParser(parser_impl);
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch(Exception ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	/**
	 * Failures in parse or store end in a TaskException.
	 */
	public boolean run() throws TaskException {
		try {
			objLoader.parse();
			objLoader.store();
    	} catch(HashException ex) {
    		throw new TaskException(ex.getMessage(), ex.getCause());
    	} catch(Exception ex) {
    		throw new TaskException(ex.getMessage(), ex.getCause());
    	}
    	// Reached only when both parse and store return normally.
    	return true;
	}

	public void cleanUp() {
		objLoader = null;
	}

	public double[] progress() { 
		// TODO first param: amount of files parsed -- second param: amount of
		// files total
		return new double[2];
	}

	public String getTaskName() {
		return name;
	}

	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		// Returns a single output: the bag-of-words frequencies file.
		retList.add(ConfigurationContainer.getBOWWordFrequenciesFileName());
		return retList;
	}

}
