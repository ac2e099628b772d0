/*
 * Adapts a DBWordListPreparerImpl to the Task interface. The constructor creates the preparer,
 * init initialises it, and run calls prepare. Failures are rethrown as TaskException with the
 * original message and cause.
 */
package eu.weldavan.medusa.task;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.input.DBWordListPreparerImpl;

import java.util.ArrayList;
import java.util.List;

public class DBWordNumbersTask implements Task {
	
	public static final String name = "DBWordNumbers";
	
	protected DBWordListPreparerImpl objPreparer = null;
	
	public DBWordNumbersTask() {
		objPreparer = new DBWordListPreparerImpl();
	}

	public boolean init() throws TaskException {
		try {
			// Only ConfigurationException from the preparer's init is wrapped here.
			objPreparer.init();
			return true;
		} catch (ConfigurationException ex) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		} 
	}

	public boolean run() throws TaskException {
		try {
			objPreparer.prepare();
			return true;
		} catch( Exception ex ) {
			throw new TaskException(ex.getMessage(), ex.getCause());
		}
	}

	public void cleanUp() {
		// After this, init and run would dereference null, so a cleaned-up task cannot be rerun.
		objPreparer = null;
	}

	public double[] progress() {
		return new double[2];
	}

	public String getTaskName() {
		return name;
	}

	public List<String> getTaskFiles() {
		List<String> retList = new ArrayList<String>();
		retList.add(ConfigurationContainer.getWordNumbersCompleteName());
		return retList;
	}

}
