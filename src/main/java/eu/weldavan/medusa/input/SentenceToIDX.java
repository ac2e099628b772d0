/*
 * Turns the tokenized sentence file into the binary IDX file, using the word numbers file to map
 * each token to its number. init() fills mapWordNumbers, startReading() opens objOutput and writes
 * every sentence into it, and finish() closes it, so the calls must come in that order. objOutput
 * is the only state carried from startReading() into finish(); it stays open when startReading()
 * returns or throws.
 */
package eu.weldavan.medusa.input;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes the IDX file: for each line of the tokenized sentence file, each token's word number as
 * a 4-byte big-endian int, then the int -1 that ends the sentence.
 */
public class SentenceToIDX {

	/**
	 * Written after the tokens of every line, including lines with no tokens, so the IDX file
	 * holds one end marker per input line.
	 */
	public static final int SENTENCE_END = -1;

	/**
	 * Word to number, filled by init(); if a word appears on two lines, the later number wins,
	 * because put overwrites.
	 */
	protected Map<String, Integer> mapWordNumbers = new HashMap<String, Integer>();

	protected DataOutputStream objOutput = null;

	/**
	 * Reads the word numbers.
	 */
	public void init() throws ConfigurationException, InputException {
		String strFileName = ConfigurationContainer.getWordNumbersFileName();
		try (BufferedReader objReader = Files.newBufferedReader(Paths.get(strFileName))) {
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				// A limit of 2 keeps tabs inside the word: "12\tthe cat" maps "the cat" to 12. A
				// line without a tab throws ArrayIndexOutOfBoundsException, and a non-numeric
				// first field throws NumberFormatException.
				String[] aryFields = strLine.split("\t", 2);
				mapWordNumbers.put(aryFields[1], Integer.valueOf(aryFields[0]));
			}
		} catch (IOException e) {
			throw new InputException("Word numbers file cannot be read: " + strFileName, e);
		}
	}

	public void startReading() throws IOException {
		// Not closed here; only finish() closes it and flushes the buffer.
		objOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
				ConfigurationContainer.getIDXFileName())));
		try (BufferedReader objReader = Files.newBufferedReader(Paths.get(ConfigurationContainer
				.getTokenizedSentenceFileName()))) {
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				String[] aryFields = strLine.split("\t", 2);
				// A line without text still gets its SENTENCE_END below.
				if (aryFields.length > 1 && aryFields[1].length() > 0) {
					// Splitting on single spaces turns two adjacent spaces into an empty token "",
					// which then needs a word number of its own.
					for (String strToken : aryFields[1].split(" ")) {
						Integer objWordNumber = mapWordNumbers.get(strToken);
						if (objWordNumber == null) {
							throw new IOException("Word without a word number: " + strToken);
						}
						objOutput.writeInt(objWordNumber.intValue());
					}
				}
				// For "1\tthe cat" with the=3 and cat=7, this writes 3, 7, -1, which is 12 bytes.
				objOutput.writeInt(SENTENCE_END);
			}
		}
	}

	/**
	 * Closes the IDX file.
	 */
	public void finish() throws IOException {
		// The null check lets finish() run without startReading() or run twice.
		if (objOutput != null) {
			objOutput.close();
			objOutput = null;
		}
	}
}
