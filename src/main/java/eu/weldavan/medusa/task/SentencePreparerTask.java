/*
 * Adapts SentencePreparer to the Task interface. init initialises it, and run calls prepare,
 * wrapping IOException. getTaskFiles lists the tokenized sentence file and the source file. Unlike
 * most tasks here, one init failure is reported through the return value rather than an exception.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.input.InputException;
import eu.weldavan.medusa.input.SentencePreparer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SentencePreparerTask implements Task {

	public static final String name = "sentencePreparer";

	protected SentencePreparer objPreparer = null;

	public SentencePreparerTask() {
		objPreparer = new SentencePreparer();
	}

	public boolean init() throws TaskException {
		try {
			objPreparer.init();
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch (InputException ex) {
			// An InputException is only printed. init then falls through and returns false, so the
			// caller must check the result.
			ex.printStackTrace();
		}
		return false;
	}

	public boolean run() throws TaskException {
		try {
			// Only IOException from prepare is wrapped; runtime exceptions propagate unchanged.
			objPreparer.prepare();
			return true;
		} catch (IOException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public void cleanUp() {
		objPreparer = null;
	}

	public double[] progress() { // TODO first param: amount of files parsed --
		// second param: amount of
		// files total
		return new double[2];
	}

	public String getTaskName() {
		return name;
	}

	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		// Returns two paths: the tokenized sentence file and the source file.
		retList.add(ConfigurationContainer.getTokenizedSentenceFileName());
		retList.add(ConfigurationContainer.getSourceFileName());
		return retList;
	}

}
