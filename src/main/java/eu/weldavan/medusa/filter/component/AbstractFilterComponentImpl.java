package eu.weldavan.medusa.filter.component;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * Common part of the filter components. The parser filter component file holds the selected word
 * numbers, one a line, ascending: the initial component selects every word, the others deselect
 * some of them.
 */
public abstract class AbstractFilterComponentImpl extends AbstractConfigurationImpl implements FilterComponent {

	public void init() throws ConfigurationException {
		config();
	}

	/**
	 * The word numbers that the parser filter component file selects.
	 */
	public static BitSet readSelection() throws IOException {
		BitSet objSelection = new BitSet();
		BufferedReader objReader = new BufferedReader(new FileReader(ConfigurationContainer.getParserFilterComponentFileName()));
		String strLine;
		while ((strLine = objReader.readLine()) != null) {
			if (strLine.trim().length() > 0) {
				objSelection.set(Integer.parseInt(strLine.trim()));
			}
		}
		objReader.close();
		return objSelection;
	}

	protected void writeSelection(BitSet objSelection) throws IOException {
		BufferedWriter objWriter = new BufferedWriter(new FileWriter(ConfigurationContainer.getParserFilterComponentFileName()));
		for (int i = objSelection.nextSetBit(0); i >= 0; i = objSelection.nextSetBit(i + 1)) {
			objWriter.write(i + "\n");
		}
		objWriter.close();
	}

	/**
	 * The word number and the second field of each line of a "wordnumber\tvalue" file.
	 */
	protected interface LineHandler {
		public void handle(int intWordNumber, String strValue);
	}

	protected void readWordNumberFile(String strFileName, LineHandler objHandler) throws IOException {
		BufferedReader objReader = new BufferedReader(new FileReader(strFileName, StandardCharsets.UTF_8));
		String strLine;
		while ((strLine = objReader.readLine()) != null) {
			int intTab = strLine.indexOf('\t');
			if (intTab > 0) {
				objHandler.handle(Integer.parseInt(strLine.substring(0, intTab).trim()), strLine.substring(intTab + 1));
			}
		}
		objReader.close();
	}
}
