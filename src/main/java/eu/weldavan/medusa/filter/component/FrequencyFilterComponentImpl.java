package eu.weldavan.medusa.filter.component;

import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.IOException;
import java.util.BitSet;

/**
 * Deselects the words whose frequency (word frequencies file) is below intMinWordFrequency or,
 * when intMaxWordFrequency is above 0, above intMaxWordFrequency.
 */
public class FrequencyFilterComponentImpl extends AbstractFilterComponentImpl {

	protected int intMinWordFrequency = 0;

	protected int intMaxWordFrequency = 0;

	public void process() throws IOException {
		BitSet objSelection = readSelection();
		readWordNumberFile(ConfigurationContainer.getWordFrequenciesFileName(), (intWordNumber, strValue) -> {
			int intFrequency = Integer.parseInt(strValue.trim());
			if (intFrequency < intMinWordFrequency || (intMaxWordFrequency > 0 && intFrequency > intMaxWordFrequency)) {
				objSelection.clear(intWordNumber);
			}
		});
		writeSelection(objSelection);
	}
}
