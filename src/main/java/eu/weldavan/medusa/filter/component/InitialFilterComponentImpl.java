/*
 * Starts the word selection: every word number in the word frequencies file is set, replacing the
 * parser filter component file that later components narrow.
 */
package eu.weldavan.medusa.filter.component;

import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.IOException;
import java.util.BitSet;

/**
 * Selects every word of the word frequencies file.
 */
public class InitialFilterComponentImpl extends AbstractFilterComponentImpl {

	public void process() throws IOException {
		BitSet objSelection = new BitSet();
		// Only lines with a tab after a number reach the handler; the frequency value is ignored
		// here.
		readWordNumberFile(ConfigurationContainer.getWordFrequenciesFileName(), (intWordNumber, strValue) -> objSelection.set(intWordNumber));
		writeSelection(objSelection);
	}
}
