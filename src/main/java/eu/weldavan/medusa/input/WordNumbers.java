package eu.weldavan.medusa.input;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Numbers the words of the tokenized sentence file 1..V by falling frequency (equal frequencies
 * in String order of the words) and writes the word numbers ("wordnumber\tword") and the word
 * frequencies ("wordnumber\tfrequency"). A multi word unit of the file MWU_FILE_NAME (the first
 * tab field of a line, words joined by spaces) is counted where its words follow each other in a
 * sentence and numbered like a word; its words are counted as words too.
 */
public class WordNumbers {

	/**
	 * The words of each multi word unit, listed under its first word.
	 */
	protected Map<String, List<String[]>> mapMWUs = new HashMap<String, List<String[]>>();

	/**
	 * Frequency of each word and multi word unit.
	 */
	protected Map<String, int[]> mapFrequencies = new HashMap<String, int[]>();

	/**
	 * Reads the multi word units when MWU_FILE_NAME names an existing file.
	 */
	public void init() throws ConfigurationException, InputException {
		String strMWUFileName = ConfigurationContainer.getGeneralCategory().getProperty("MWU_FILE_NAME");
		if (strMWUFileName == null || !new File(strMWUFileName).isFile()) {
			return;
		}
		try (BufferedReader objReader = Files.newBufferedReader(Paths.get(strMWUFileName))) {
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				String[] aryWords = strLine.split("\t")[0].trim().split(" +");
				// a single word is counted as a word already
				if (aryWords.length > 1 && mapFrequencies.put(String.join(" ", aryWords), new int[1]) == null) {
					mapMWUs.computeIfAbsent(aryWords[0], k -> new ArrayList<String[]>()).add(aryWords);
				}
			}
		} catch (IOException e) {
			throw new InputException("MWU file cannot be read: " + strMWUFileName, e);
		}
	}

	public void startReading() throws IOException {
		try (BufferedReader objReader = Files.newBufferedReader(Paths.get(ConfigurationContainer
				.getTokenizedSentenceFileName()))) {
			String strLine;
			while ((strLine = objReader.readLine()) != null) {
				String[] aryFields = strLine.split("\t", 2);
				if (aryFields.length < 2 || aryFields[1].length() == 0) {
					continue;
				}
				String[] aryTokens = aryFields[1].split(" ");
				for (int i = 0; i < aryTokens.length; i++) {
					mapFrequencies.computeIfAbsent(aryTokens[i], k -> new int[1])[0]++;
					for (String[] aryMWU : mapMWUs.getOrDefault(aryTokens[i], Collections.<String[]> emptyList())) {
						if (i + aryMWU.length <= aryTokens.length
								&& Arrays.equals(aryTokens, i, i + aryMWU.length, aryMWU, 0, aryMWU.length)) {
							mapFrequencies.get(String.join(" ", aryMWU))[0]++;
						}
					}
				}
			}
		}
		List<Map.Entry<String, int[]>> listWords = new ArrayList<Map.Entry<String, int[]>>(mapFrequencies.entrySet());
		listWords.sort((a, b) -> a.getValue()[0] != b.getValue()[0] ? b.getValue()[0] - a.getValue()[0]
				: a.getKey().compareTo(b.getKey()));
		try (PrintWriter objNumbers = new PrintWriter(ConfigurationContainer.getWordNumbersFileName(), "UTF-8");
				PrintWriter objFrequencies = new PrintWriter(ConfigurationContainer.getWordFrequenciesFileName(), "UTF-8")) {
			int intWordNumber = 0;
			for (Map.Entry<String, int[]> objEntry : listWords) {
				intWordNumber++;
				objNumbers.println(intWordNumber + "\t" + objEntry.getKey());
				objFrequencies.println(intWordNumber + "\t" + objEntry.getValue()[0]);
			}
		}
	}
}
