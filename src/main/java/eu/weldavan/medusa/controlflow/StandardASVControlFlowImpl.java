package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.config.PropertyChangedEventImpl;
import eu.weldavan.medusa.utils.MetaInformation;

/**
 * Runs the default control flow once with the configuration as it stands, then writes the meta
 * information.
 */
public class StandardASVControlFlowImpl extends AbstractControlFlow {

	public void start() throws Throwable {
		ControlFlow objFlow = new DefaultControlFlowImpl();
		objFlow.init();
		objFlow.start();
		MetaInformation.writeMetaInformation();
		objConf.firePropertyChangedEvent(new PropertyChangedEventImpl());
	}
}
