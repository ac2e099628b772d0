package eu.weldavan.medusa.task;

import java.util.List;

/**
 * Implementations expect init before run and cleanUp last. cleanUp drops their working objects.
 */
public interface Task {

	public boolean init() throws TaskException;
	
	public boolean run() throws TaskException;
	
	public void cleanUp();
	
	// Informs about the current task progress
	public double[] progress();
	
	public String getTaskName();
	
	// Gets all names of files that are generated in this task
	public List<String> getTaskFiles();
}
