/*
 * Adapts WordNumbers to the Task interface. The constructor creates the instance, and init
 * initialises it, wrapping ConfigurationException and InputException. run calls startReading and
 * wraps any failure. getTaskFiles lists the word numbers file with its companion files and the
 * frequencies file.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.input.InputException;
import eu.weldavan.medusa.input.WordNumbers;

import java.util.ArrayList;
import java.util.List;

public class GenerateWordNumbersTask implements Task {
	public static final String name = "wordNumbers";
	/**
	 * Package-private, unlike the other tasks' protected fields; cleanUp sets it to null.
	 */
	WordNumbers objWordNumbers = null;
	public GenerateWordNumbersTask() {
		objWordNumbers = new WordNumbers();
	}

	public boolean init() throws TaskException {
		try {
			objWordNumbers.init();
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch (InputException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public boolean run() throws TaskException {
		try {
			// Any exception from reading, checked or runtime, becomes a TaskException.
			objWordNumbers.startReading();      
			return true;
    	} catch(Exception ex) {
    		throw new TaskException(ex.getMessage(), ex.getCause());
    	}
	}

	public void cleanUp() {
		objWordNumbers = null;
	}

	public double[] progress() { 
		// TODO first param: amount of files parsed -- second param: amount of
		// files total
		return new double[2];
	}

	public String getTaskName() {
		return name;
	}

	/**
	 * Returns five paths, all derived from the configured word numbers file name.
	 */
	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		retList.add(ConfigurationContainer.getWordNumbersFileName());
		// The companion files share the base name with the suffixes .bin, .idx and .trie.
		retList.add(ConfigurationContainer.getWordNumbersFileName() + ".bin");
		retList.add(ConfigurationContainer.getWordNumbersFileName() + ".idx");
		retList.add(ConfigurationContainer.getWordNumbersFileName() + ".trie");
		// The fifth entry is the separate word frequencies file.
		retList.add(ConfigurationContainer.getWordFrequenciesFileName());
		return retList;
	}

}
