/*
 * Runs three filter components in fixed order: the initial one, then the frequency one, then the
 * word list one, each initialized right before its process call; nothing is caught, so a failure
 * in one stops the rest.
 */
package eu.weldavan.medusa.controlflow;

import eu.weldavan.medusa.filter.component.FilterComponent;
import eu.weldavan.medusa.filter.component.FrequencyFilterComponentImpl;
import eu.weldavan.medusa.filter.component.InitialFilterComponentImpl;
import eu.weldavan.medusa.filter.component.WordlistFilterComponentImpl;

public class FilterComponentControlFlowImpl extends AbstractControlFlow {
	
	public void start() throws Throwable {
		FilterComponent objFilter = new InitialFilterComponentImpl();
		objFilter.init();
		objFilter.process();

		objFilter = new FrequencyFilterComponentImpl();
		objFilter.init();
		objFilter.process();

		objFilter = new WordlistFilterComponentImpl();
		objFilter.init();
		objFilter.process();

		objFilter = null;
	}
}
