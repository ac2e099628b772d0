package eu.weldavan.medusa.transform;

import eu.weldavan.medusa.config.AbstractConfigurationImpl;
import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the local word numbers to external ones and writes the WSWN file ("local\texternal") and
 * the word numbers and frequencies in the external numbering. A word of the external word list
 * strExternalWordNumbersFileName ("number\tword" lines) gets its number there, any other word a
 * new number after the highest external one. Without the list the external numbers are the local
 * ones.
 */
public class WordNumberTransformerImpl extends AbstractConfigurationImpl implements Transform {

	protected String strExternalWordNumbersFileName = null;

	public void init() throws ConfigurationException {
		config();
	}

	/**
	 * Reads the word numbers and the word frequencies line by line; both files list the local
	 * numbers in the same order.
	 */
	public void transform() throws IOException {
		boolean boolExternal = strExternalWordNumbersFileName != null && strExternalWordNumbersFileName.trim().length() > 0;
		Map<String, Integer> mapExternal = new HashMap<String, Integer>();
		int intMaxExternal = 0;
		if (boolExternal) {
			try (BufferedReader objReader = Files.newBufferedReader(Paths.get(strExternalWordNumbersFileName.trim()))) {
				String strLine;
				while ((strLine = objReader.readLine()) != null) {
					String[] aryFields = strLine.split("\t");
					if (aryFields.length > 1) {
						int intExternal = Integer.parseInt(aryFields[0].trim());
						mapExternal.put(aryFields[1], intExternal);
						intMaxExternal = Math.max(intMaxExternal, intExternal);
					}
				}
			}
		}
		try (BufferedReader objNumbers = Files.newBufferedReader(Paths.get(ConfigurationContainer.getWordNumbersFileName()));
				BufferedReader objFrequencies = Files.newBufferedReader(Paths.get(ConfigurationContainer
						.getWordFrequenciesFileName()));
				PrintWriter objWSWN = new PrintWriter(ConfigurationContainer.getWSWNFileName(), "UTF-8");
				PrintWriter objExternalNumbers = new PrintWriter(ConfigurationContainer.getExternalWordNumbersFileName(), "UTF-8");
				PrintWriter objExternalFrequencies = new PrintWriter(ConfigurationContainer
						.getExternalWordFrequenciesFileName(), "UTF-8")) {
			String strLine;
			while ((strLine = objNumbers.readLine()) != null) {
				String[] aryFields = strLine.split("\t", 2);
				String strFrequency = objFrequencies.readLine().split("\t")[1];
				Integer objExternal = boolExternal ? mapExternal.get(aryFields[1]) : Integer.valueOf(aryFields[0]);
				if (objExternal == null) {
					objExternal = ++intMaxExternal;
				}
				objWSWN.println(aryFields[0] + "\t" + objExternal);
				objExternalNumbers.println(objExternal + "\t" + aryFields[1]);
				objExternalFrequencies.println(objExternal + "\t" + strFrequency);
			}
		}
	}
}
