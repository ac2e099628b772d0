package eu.weldavan.medusa.filter.component;

import eu.weldavan.medusa.config.ConfigurationContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Deselects the words of the file strSelectedWordList (one word a line; an MWU with its words
 * joined by spaces). Without the file no word is deselected.
 */
public class WordlistFilterComponentImpl extends AbstractFilterComponentImpl {

	protected String strSelectedWordList = null;

	public void process() throws IOException {
		if (strSelectedWordList == null || strSelectedWordList.trim().length() == 0 || !new File(strSelectedWordList.trim()).isFile()) {
			return;
		}
		Set<String> objWords = new HashSet<String>();
		BufferedReader objReader = new BufferedReader(new FileReader(strSelectedWordList.trim(), StandardCharsets.UTF_8));
		String strLine;
		while ((strLine = objReader.readLine()) != null) {
			objWords.add(strLine.trim());
		}
		objReader.close();
		BitSet objSelection = readSelection();
		readWordNumberFile(ConfigurationContainer.getWordNumbersFileName(), (intWordNumber, strWord) -> {
			if (objWords.contains(strWord)) {
				objSelection.clear(intWordNumber);
			}
		});
		writeSelection(objSelection);
	}
}
