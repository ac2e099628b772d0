/*
 * Checked exception that each task's init and run use to report failure.
 */
package eu.weldavan.medusa.task;

public class TaskException extends Exception {

	public TaskException(String message, Throwable cause) {
		super(message, cause);
	}

}
