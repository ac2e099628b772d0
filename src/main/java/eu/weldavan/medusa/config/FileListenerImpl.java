package eu.weldavan.medusa.config;

import org.jconfig.event.FileListener;
import org.jconfig.event.FileListenerEvent;

/**
 * <p>
 * A listener implementation for jconfig file changes<br/>
 * </p>
 * 
 */
public class FileListenerImpl implements FileListener {

	/**
	 * <p>
	 * File changes are ignored.<br/>
	 * </p>
	 */
	public void fileChanged(FileListenerEvent e) {
	}
}
