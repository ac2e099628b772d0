package eu.weldavan.medusa.significance;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A measure that needs n, the number of sentences: the lines of the tokenized sentence file, read
 * by init().
 */
public abstract class AbstractSentenceSignificance implements Significance {

	protected long longSentences = 0;

	public void init() throws ConfigurationException {
		String strFileName = ConfigurationContainer.getTokenizedSentenceFileName();
		longSentences = 0;
		try {
			BufferedReader objReader = new BufferedReader(new FileReader(strFileName));
			while (objReader.readLine() != null) {
				longSentences++;
			}
			objReader.close();
		} catch (IOException e) {
			throw new ConfigurationException("Tokenized sentence file cannot be read: " + strFileName, e);
		}
	}
}
