/*
 * Adapts SentenceToIDX to the Task interface. init initialises it and run calls startReading,
 * wrapping failures in TaskException. Unlike the other tasks, cleanUp does work before releasing
 * the object: it calls finish.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.input.InputException;
import eu.weldavan.medusa.input.SentenceToIDX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WriteIDXTask implements Task {
	
	public static final String name = "writeIDX";
	
	/**
	 * Created in the constructor and released in cleanUp, after finish has run on it.
	 */
	protected SentenceToIDX objIDX = null;
	
	public WriteIDXTask() {
		objIDX = new SentenceToIDX();
	}
	
	public boolean init() throws TaskException {
		try {
			objIDX.init();
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} catch (InputException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public boolean run() throws TaskException {
		try {
			// Any exception from reading is wrapped.
			objIDX.startReading();      
			return true;
    	} catch(Exception ex) {
    		throw new TaskException(ex.getMessage(), ex.getCause());
    	}
	}

	public void cleanUp() {
		try {
			// finish runs here rather than at the end of run. An IOException from it is printed
			// and not propagated, because cleanUp declares no exceptions.
			objIDX.finish();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// A second cleanUp call would throw NullPointerException on objIDX.finish.
		objIDX = null;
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
		// Returns one path: the IDX file.
		retList.add(ConfigurationContainer.getIDXFileName());
		return retList;
	}

}
