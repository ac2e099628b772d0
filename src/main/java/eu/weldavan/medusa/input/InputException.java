/*
 * Checked exception that keeps a message and an optional cause; SentencePreparer.init throws it
 * when the sentence file is missing.
 */
package eu.weldavan.medusa.input;

/**
 * Signals unreadable or malformed input.
 */
public class InputException extends Exception {

	private static final long serialVersionUID = 1L;

	public InputException(String message) {
		super(message);
	}

	public InputException(String message, Throwable cause) {
		super(message, cause);
	}
}
