package eu.weldavan.medusa.export;

/**
 * Nothing of the hash passed the thresholds, or there was no hash to export.
 */
public class EmptyExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyExportException(String strReason, String strDetail) {
		super(strReason + strDetail);
	}
}
