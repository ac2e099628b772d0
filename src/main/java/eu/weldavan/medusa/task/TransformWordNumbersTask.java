/*
 * Adapts a WordNumberTransformerImpl, held through the Transform interface, to the Task interface.
 * The constructor creates it, init initialises it, and run calls transform. Failures are wrapped
 * in TaskException. getTaskFiles lists the external word numbers file with its companion files,
 * the external frequencies file and the WSWN file.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.transform.Transform;
import eu.weldavan.medusa.transform.WordNumberTransformerImpl;

import java.util.ArrayList;
import java.util.List;

public class TransformWordNumbersTask implements Task {

	public static final String name = "transformWordNumbers";

	/**
	 * Declared as the interface, so only the constructor ties this task to the concrete
	 * transformer.
	 */
	Transform objTransform = null;

	public TransformWordNumbersTask() {
		objTransform = new WordNumberTransformerImpl();
	}

	public boolean init() throws TaskException {
		try {
			// Only ConfigurationException from init is wrapped.
			objTransform.init();
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public boolean run() throws TaskException {
		try {
			objTransform.transform();
			return true;
		} catch (Exception ex) {
			// Any exception from transform is wrapped.
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public void cleanUp() {
		objTransform = null;
	}

	public double[] progress() {
		return new double[2];
	}

	public String getTaskName() {
		return name;
	}

	/**
	 * Returns six paths. The first four share the external word numbers base name, the last three
	 * of those with the suffixes .bin, .idx and .trie.
	 */
	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		retList.add(ConfigurationContainer.getExternalWordNumbersFileName());
		retList.add(ConfigurationContainer.getExternalWordNumbersFileName()
				+ ".bin");
		retList.add(ConfigurationContainer.getExternalWordNumbersFileName()
				+ ".idx");
		retList.add(ConfigurationContainer.getExternalWordNumbersFileName()
				+ ".trie");
		retList.add(ConfigurationContainer
				.getExternalWordFrequenciesFileName());
		// The WSWN file is listed alongside the transformer's outputs.
		retList.add(ConfigurationContainer.getWSWNFileName());
		return retList;
	}

}
